/*
 * Extends ListView with a pull-down refresh header and a load-more footer, both built in code. The
 * header is a list header row whose height follows the finger. If the touch ends with it at full
 * header height or more, refreshing starts and the header stays open until stopRefresh. The footer
 * is added just before the first adapter is set and starts loading when tapped, or when scrolling
 * stops at the last row, until stopLoadMore. The class listens to its own scrolls and forwards
 * them to a listener set from outside.
 */
package net.calririo.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import net.calririo.student.R;

/**
 * @ClassName: PListView
 * @Description: 可下拉刷新、上拉加载的 ListView。下拉超过刷新头高度松手回调 onRefresh，
 * 由 stopRefresh 收起；底部"更多"点击或滑到底部回调 onLoadMore，由 stopLoadMore 结束。
 * 两个功能分别由 setPullRefreshEnable / setPullLoadEnable 打开。
 */
public class PListView extends ListView implements AbsListView.OnScrollListener {

	private IPListViewListener mListener;
	private OnScrollListener mUserScrollListener;

	private LinearLayout mHeader;
	private TextView mHeaderText;
	private int mHeaderHeight;
	/**
	 * Refresh is on by default, but load-more starts off, so the footer is hidden until
	 * setPullLoadEnable(true).
	 */
	private boolean mEnablePullRefresh = true;
	private boolean mPullRefreshing = false;
	/**
	 * The header height last set by setHeaderHeight, read when the touch ends to decide whether to
	 * refresh.
	 */
	private int mVisibleHeaderHeight = 0;

	private LinearLayout mFooter;
	private TextView mFooterText;
	private ProgressBar mFooterProgress;
	private boolean mEnablePullLoad = false;
	private boolean mPullLoading = false;
	private boolean mFooterAdded = false;

	/**
	 * -1 marks no touch in progress, so a move that arrives without a down event uses its own
	 * position as the start.
	 */
	private float mLastY = -1;

	public PListView(Context context) {
		this(context, null);
	}

	public PListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = getResources().getDisplayMetrics().density;
		mHeaderHeight = (int) (60 * density);

		mHeader = new LinearLayout(context);
		mHeader.setGravity(Gravity.CENTER);
		mHeaderText = new TextView(context);
		mHeaderText.setText(R.string.pull_to_refresh);
		mHeader.addView(mHeaderText);
		// The header starts collapsed and is added as a row that cannot be selected.
		setHeaderHeight(0);
		addHeaderView(mHeader, null, false);

		mFooter = new LinearLayout(context);
		mFooter.setGravity(Gravity.CENTER);
		mFooter.setMinimumHeight((int) (48 * density));
		mFooterProgress = new ProgressBar(context);
		mFooterProgress.setLayoutParams(new LinearLayout.LayoutParams((int) (20 * density), (int) (20 * density)));
		mFooterProgress.setVisibility(View.GONE);
		mFooterText = new TextView(context);
		mFooterText.setText(R.string.seen_more);
		mFooter.addView(mFooterProgress);
		mFooter.addView(mFooterText);
		mFooter.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		// Registered through super so the overridden setOnScrollListener keeps only the outside
		// listener.
		super.setOnScrollListener(this);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// 先加底部再设适配器，保证"更多"能显示
		if (!mFooterAdded) {
			// mFooterAdded stops a later setAdapter from adding the footer again. The footer's
			// visibility follows the current load setting.
			mFooterAdded = true;
			addFooterView(mFooter, null, false);
			mFooter.setVisibility(mEnablePullLoad ? View.VISIBLE : View.GONE);
		}
		super.setAdapter(adapter);
	}

	@Override
	public void setOnScrollListener(OnScrollListener l) {
		mUserScrollListener = l;
	}

	private void setHeaderHeight(int height) {
		mVisibleHeaderHeight = height;
		// The layout height never goes below 1 px; at 0 the row is made invisible instead, so the
		// header row stays in the list but shows nothing.
		AbsListView.LayoutParams lp = new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, Math.max(height, 1));
		mHeader.setLayoutParams(lp);
		mHeader.setVisibility(height > 0 ? View.VISIBLE : View.INVISIBLE);
	}

	public void setPullRefreshEnable(boolean enable) {
		mEnablePullRefresh = enable;
		// Disabling also clears any refresh in progress and collapses the header, without sending
		// a callback.
		if (!enable) {
			mPullRefreshing = false;
			setHeaderHeight(0);
		}
	}

	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		if (!enable) {
			mPullLoading = false;
			mFooterProgress.setVisibility(View.GONE);
		}
		mFooter.setVisibility(enable ? View.VISIBLE : View.GONE);
		mFooterText.setText(R.string.seen_more);
	}

	/** 刷新结束，收起刷新头 */
	public void stopRefresh() {
		mPullRefreshing = false;
		mHeaderText.setText(R.string.pull_to_refresh);
		setHeaderHeight(0);
	}

	/** 加载结束，"更多"恢复 */
	public void stopLoadMore() {
		mPullLoading = false;
		mFooterProgress.setVisibility(View.GONE);
		mFooterText.setText(R.string.seen_more);
	}

	private void startLoadMore() {
		if (!mEnablePullLoad || mPullLoading) {
			return;
		}
		mPullLoading = true;
		mFooterProgress.setVisibility(View.VISIBLE);
		mFooterText.setText(R.string.loading);
		if (mListener != null) {
			mListener.onLoadMore();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			// If the down event was missed, the first move becomes the start, so deltaY begins at
			// 0.
			if (mLastY < 0) {
				mLastY = ev.getRawY();
			}
			// deltaY is measured from the start of the touch, not from the previous move, so the
			// header height follows the whole drag.
			float deltaY = ev.getRawY() - mLastY;
			if (mEnablePullRefresh && !mPullRefreshing && getFirstVisiblePosition() == 0 && deltaY > 0) {
				// Half the drag becomes the header height. For example, with a 150 px threshold, a
				// 240 px drag gives 120 (pull text) and a 300 px drag gives 150 (release text).
				int height = (int) (deltaY / 2);
				setHeaderHeight(height);
				mHeaderText.setText(height >= mHeaderHeight ? R.string.release_to_refresh : R.string.pull_to_refresh);
			}
			break;
		default:
			// Up, cancel and any other action end the pull. At full height or more, the header
			// snaps to exactly that height and onRefresh fires; otherwise it collapses, unless a
			// refresh is already showing.
			if (mEnablePullRefresh && !mPullRefreshing && mVisibleHeaderHeight >= mHeaderHeight) {
				mPullRefreshing = true;
				setHeaderHeight(mHeaderHeight);
				mHeaderText.setText(R.string.refreshing);
				if (mListener != null) {
					mListener.onRefresh();
				}
			} else if (!mPullRefreshing) {
				setHeaderHeight(0);
			}
			mLastY = -1;
			break;
		}
		// Every event is still passed to ListView, so scrolling and item clicks keep working
		// during a pull.
		return super.onTouchEvent(ev);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// getCount includes the header and footer rows, so this fires when scrolling stops with
		// the last row on screen. startLoadMore ignores it when loading is disabled or already
		// running.
		if (scrollState == SCROLL_STATE_IDLE && getCount() > 0 && getLastVisiblePosition() >= getCount() - 1) {
			startLoadMore();
		}
		if (mUserScrollListener != null) {
			mUserScrollListener.onScrollStateChanged(view, scrollState);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (mUserScrollListener != null) {
			mUserScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}
	}

	public void setXListViewListener(IPListViewListener l) {
		mListener = l;
	}

	public interface IPListViewListener {
		void onRefresh();

		void onLoadMore();
	}
}
