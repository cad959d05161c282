/*
 * Stacks a refresh header built in code above an inner ListView in a vertical LinearLayout, hiding
 * the header with a negative top margin equal to its height. onInterceptTouchEvent takes over a
 * downward drag only when the list is at its top. onTouchEvent then moves the header by changing
 * that margin and switches between the pull and release states. Lifting in the release state calls
 * refresh, which pins the header and notifies the listener until onRefreshComplete hides it. A
 * footer row added by setMore starts loading on tap, or in auto mode when scrolling stops at the
 * end, and onLoadMoreComplete makes it ready again. Scroll events go to an internal listener,
 * which forwards them to one set from outside.
 */
package net.calririo.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import net.calririo.student.R;

/**
 * @ClassName: KDPullDownListView
 * @Description: 下拉刷新、上拉加载更多的列表容器。内部的 ListView 为 mListView；
 * 顶部的刷新头平时藏在上方，列表在顶部时继续下拉把它拉出，松手时超过头部高度即刷新（onRefresh），
 * 刷新完成后调 onRefreshComplete(最后更新时间文字) 收起。底部的"更多"由 setMore 控制，
 * 点击（或自动加载模式下滑到底部）时调 onLoadMore，完成后调 onLoadMoreComplete。
 */
public class KDPullDownListView extends LinearLayout {

	/**
	 * IDLE means the header is hidden and PULL means it is dragged but not far enough. RELEASE
	 * means lifting now refreshes, and REFRESHING means the header is pinned until
	 * onRefreshComplete.
	 */
	private static final int STATE_IDLE = 0, STATE_PULL = 1, STATE_RELEASE = 2, STATE_REFRESHING = 3;

	/**
	 * Public so callers can set the adapter and other list options directly. Its
	 * setOnScrollListener is redirected by InnerListView.
	 */
	public ListView mListView;
	private LinearLayout mHeader;
	private TextView mHeaderTitle, mHeaderTime;
	private ProgressBar mHeaderProgress;
	/**
	 * 60 dp in pixels. A drag must reach this distance after halving to enter RELEASE.
	 */
	private int mHeaderHeight;
	private int mState = STATE_IDLE;

	private LinearLayout mFooter;
	private TextView mFooterText;
	private ProgressBar mFooterProgress;
	private boolean mHasMore = false;
	/**
	 * Prevents a second load from starting before onLoadMoreComplete.
	 */
	private boolean mLoadingMore = false;
	private boolean mAutoLoadMore = false;

	private float mDownY;
	private boolean mDragging;
	/**
	 * A drag shorter than the system touch slop is left to the list.
	 */
	private final int mTouchSlop;

	private OnRefreshListioner mRefreshListioner;
	private MyViewScrollListener mScrollListener;
	private AbsListView.OnScrollListener mUserScrollListener;

	public KDPullDownListView(Context context) {
		this(context, null);
	}

	public KDPullDownListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		float density = getResources().getDisplayMetrics().density;

		// 刷新头
		mHeader = new LinearLayout(context);
		mHeader.setOrientation(HORIZONTAL);
		mHeader.setGravity(Gravity.CENTER);
		mHeaderHeight = (int) (60 * density);
		mHeaderProgress = new ProgressBar(context);
		mHeaderProgress.setLayoutParams(new LayoutParams((int) (24 * density), (int) (24 * density)));
		mHeaderProgress.setVisibility(View.GONE);
		LinearLayout texts = new LinearLayout(context);
		texts.setOrientation(VERTICAL);
		texts.setGravity(Gravity.CENTER_HORIZONTAL);
		texts.setPadding((int) (10 * density), 0, 0, 0);
		mHeaderTitle = new TextView(context);
		mHeaderTitle.setText(R.string.pull_to_refresh);
		mHeaderTime = new TextView(context);
		mHeaderTime.setTextSize(12);
		mHeaderTime.setVisibility(View.GONE);
		texts.addView(mHeaderTitle);
		texts.addView(mHeaderTime);
		mHeader.addView(mHeaderProgress);
		mHeader.addView(texts);
		// The header is added first so it sits above the list, and a negative margin equal to its
		// own height slides it fully out of view.
		addView(mHeader, new LayoutParams(LayoutParams.MATCH_PARENT, mHeaderHeight));
		setHeaderOffset(-mHeaderHeight);

		// 列表：在外面设置的滚动监听与内部的监听同时生效
		InnerListView list = new InnerListView(context);
		mListView = list;
		mListView.setCacheColorHint(0);
		// Height 0 with weight 1 lets the list fill all the space below the header.
		addView(mListView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
		// The internal listener is installed through setInnerListener, so the redirecting override
		// does not capture it.
		setInnerScrollListener(list);

		// 底部"更多"
		mFooter = new LinearLayout(context);
		mFooter.setGravity(Gravity.CENTER);
		mFooter.setMinimumHeight((int) (48 * density));
		mFooterProgress = new ProgressBar(context);
		mFooterProgress.setLayoutParams(new LayoutParams((int) (20 * density), (int) (20 * density)));
		mFooterProgress.setVisibility(View.GONE);
		mFooterText = new TextView(context);
		mFooterText.setText(R.string.seen_more);
		mFooterText.setPadding((int) (8 * density), 0, 0, 0);
		mFooter.addView(mFooterProgress);
		mFooter.addView(mFooterText);
		// Tapping the footer is the manual way to load more. startLoadMore ignores the tap when
		// there is nothing more or when a load or refresh is running.
		mFooter.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
	}

	/**
	 * 外面调用 setOnScrollListener 只记下监听，由内部监听转发，所以两者同时生效。
	 */
	private class InnerListView extends ListView {
		InnerListView(Context context) {
			super(context);
		}

		/**
		 * Bypasses the override below to install the container's own listener.
		 */
		void setInnerListener(OnScrollListener l) {
			super.setOnScrollListener(l);
		}

		@Override
		public void setOnScrollListener(OnScrollListener l) {
			mUserScrollListener = l;
		}
	}

	private void setInnerScrollListener(InnerListView list) {
		AbsListView.OnScrollListener inner = new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (mScrollListener != null) {
					// Any state other than idle is reported to MyViewScrollListener as scrolling.
					if (scrollState == SCROLL_STATE_IDLE) {
						mScrollListener.onStopScroll();
					} else {
						mScrollListener.onScrolling();
					}
				}
				// Auto loading is checked only when scrolling stops, and mLoadingMore still blocks
				// repeat requests.
				if (scrollState == SCROLL_STATE_IDLE && mAutoLoadMore && isAtEnd()) {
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
		};
		list.setInnerListener(inner);
	}

	/**
	 * The header's top margin is its position: -mHeaderHeight hides it fully and 0 shows it fully.
	 */
	private void setHeaderOffset(int topMargin) {
		LayoutParams lp = (LayoutParams) mHeader.getLayoutParams();
		lp.topMargin = topMargin;
		mHeader.setLayoutParams(lp);
	}

	private int getHeaderOffset() {
		return ((LayoutParams) mHeader.getLayoutParams()).topMargin;
	}

	private boolean isListAtTop() {
		// An empty list, or one with no rows laid out yet, counts as at the top, so
		// pull-to-refresh works with no rows.
		if (mListView.getCount() == 0 || mListView.getChildCount() == 0) {
			return true;
		}
		// The check compares against the top padding, so a first row partly scrolled out of view
		// does not count as at the top.
		return mListView.getFirstVisiblePosition() == 0
				&& mListView.getChildAt(0).getTop() >= mListView.getPaddingTop();
	}

	private boolean isAtEnd() {
		// The list is at its end when the last row is at least partly visible.
		return mListView.getCount() > 0
				&& mListView.getLastVisiblePosition() >= mListView.getCount() - 1;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// The down event is recorded but not intercepted, so the list still gets taps and
			// normal scrolls.
			mDownY = ev.getY();
			mDragging = false;
			break;
		case MotionEvent.ACTION_MOVE:
			// Only a downward drag past the slop, with the list at its top and no refresh running,
			// is taken from the list. From then on the events come to onTouchEvent here.
			if (mState != STATE_REFRESHING && ev.getY() - mDownY > mTouchSlop && isListAtTop()) {
				mDragging = true;
				return true;
			}
			break;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!mDragging) {
			return super.onTouchEvent(ev);
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_MOVE:
			// 阻尼：手指移动距离的一半
			int offset = (int) ((ev.getY() - mDownY) / 2) - mHeaderHeight;
			// offset is half the finger distance minus the header height. For example, with a 150
			// px header, a 200 px drag gives -50 (PULL, header partly shown) and a 320 px drag
			// gives 10 (RELEASE). The margin never goes below fully hidden.
			setHeaderOffset(Math.max(-mHeaderHeight, offset));
			int newState = offset >= 0 ? STATE_RELEASE : STATE_PULL;
			if (newState != mState) {
				mState = newState;
				// The title changes only when the state changes, not on every move.
				mHeaderTitle.setText(newState == STATE_RELEASE ? R.string.release_to_refresh : R.string.pull_to_refresh);
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mDragging = false;
			// The release state refreshes even on ACTION_CANCEL; any shorter drag hides the header
			// again.
			if (mState == STATE_RELEASE) {
				refresh();
			} else {
				mState = STATE_IDLE;
				setHeaderOffset(-mHeaderHeight);
			}
			return true;
		}
		return true;
	}

	/**
	 * 显示刷新头并回调 onRefresh（正在刷新时不重复回调）。
	 */
	public void refresh() {
		// A repeat call while already refreshing with the header shown does nothing. A call in any
		// other state, including one made from code, shows the header and notifies the listener.
		if (mState == STATE_REFRESHING && getHeaderOffset() == 0) {
			return;
		}
		mState = STATE_REFRESHING;
		setHeaderOffset(0);
		mHeaderProgress.setVisibility(View.VISIBLE);
		mHeaderTitle.setText(R.string.refreshing);
		if (mRefreshListioner != null) {
			mRefreshListioner.onRefresh();
		}
	}

	/**
	 * 刷新结束：收起刷新头，label 显示为最后更新时间（null 时不改）。
	 */
	public void onRefreshComplete(String label) {
		// The state is reset whatever it was, so this can also be called when no refresh ran.
		mState = STATE_IDLE;
		mHeaderProgress.setVisibility(View.GONE);
		mHeaderTitle.setText(R.string.pull_to_refresh);
		if (label != null) {
			mHeaderTime.setText(label);
			mHeaderTime.setVisibility(View.VISIBLE);
		}
		setHeaderOffset(-mHeaderHeight);
	}

	public void onRefreshComplete() {
		onRefreshComplete(null);
	}

	private void startLoadMore() {
		// Loading more is refused during a refresh, so this class never runs both at once.
		if (!mHasMore || mLoadingMore || mState == STATE_REFRESHING) {
			return;
		}
		mLoadingMore = true;
		mFooterProgress.setVisibility(View.VISIBLE);
		mFooterText.setText(R.string.loading);
		if (mRefreshListioner != null) {
			mRefreshListioner.onLoadMore();
		}
	}

	/** 加载更多结束，"更多"恢复可点击 */
	public void onLoadMoreComplete() {
		mLoadingMore = false;
		mFooterProgress.setVisibility(View.GONE);
		mFooterText.setText(R.string.seen_more);
	}

	/** 显示或隐藏底部的"更多" */
	public void setMore(boolean more) {
		mHasMore = more;
		if (more) {
			// This check counts every footer on mListView, not only mFooter.
			if (mListView.getFooterViewsCount() == 0) {
				mListView.addFooterView(mFooter);
			}
		} else if (mListView.getFooterViewsCount() > 0) {
			mListView.removeFooterView(mFooter);
		}
	}

	/**
	 * 打开后滑到底部停下即自动加载；打开时如果已经停在底部，马上加载。
	 */
	public void setAutoLoadMore(boolean autoLoadMore) {
		mAutoLoadMore = autoLoadMore;
		// The extra check needs a last visible position above 0, so a list whose only visible row
		// is position 0 does not start loading here.
		if (autoLoadMore && isAtEnd() && mListView.getLastVisiblePosition() > 0) {
			startLoadMore();
		}
	}

	public void setRefreshListioner(OnRefreshListioner listener) {
		mRefreshListioner = listener;
	}

	public void setOnMyScrollListener(MyViewScrollListener listener) {
		mScrollListener = listener;
	}

	public interface OnRefreshListioner {
		void onRefresh();

		void onLoadMore();
	}

	public interface MyViewScrollListener {
		void onScrolling();

		void onStopScroll();
	}
}
