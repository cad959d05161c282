// Stand-in for the handmark Android-PullToRefresh library (com.handmark.pulltorefresh.library.PullToRefreshBase),
// written from this project's callers: a vertical LinearLayout around a scrolling view; dragging down while the
// view is at its top (or up while at its bottom) past a threshold starts a refresh, as the Mode allows.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	/** Which pull directions may start a refresh. */
	public enum Mode {
		DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH, MANUAL_REFRESH_ONLY;

		boolean permitsPullFromStart() {
			return this == PULL_FROM_START || this == BOTH;
		}

		boolean permitsPullFromEnd() {
			return this == PULL_FROM_END || this == BOTH;
		}
	}

	/** One callback for either pull direction. */
	public interface OnRefreshListener<V extends View> {
		void onRefresh(PullToRefreshBase<V> refreshView);
	}

	/** Separate callbacks for pulling down at the top and pulling up at the bottom. */
	public interface OnRefreshListener2<V extends View> {
		void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}

	/** The texts shown by the pull header and footer. */
	public interface ILoadingLayout {
		void setLastUpdatedLabel(CharSequence label);
	}

	private final T mRefreshableView;
	protected final TextView mHeader;
	protected final TextView mFooter;
	/** Default BOTH: the screens page with pull-up and reload with pull-down. */
	private Mode mMode = Mode.BOTH;
	private OnRefreshListener<T> mListener;
	private OnRefreshListener2<T> mListener2;
	private boolean mRefreshing;
	private boolean mDragging;
	private boolean mFromStart;
	private float mDownY;
	private final int mTouchSlop;
	private final int mThreshold;
	private CharSequence mLastUpdated;

	public PullToRefreshBase(Context context) {
		this(context, null);
	}

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mThreshold = (int) (60 * context.getResources().getDisplayMetrics().density);
		mHeader = newLoadingView(context);
		mFooter = newLoadingView(context);
		mRefreshableView = createRefreshableView(context, attrs);
		addLoadingViews(mHeader, mFooter);
	}

	private static TextView newLoadingView(Context context) {
		TextView tv = new TextView(context);
		tv.setGravity(Gravity.CENTER);
		int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
		tv.setPadding(0, pad, 0, pad);
		tv.setVisibility(GONE);
		return tv;
	}

	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	protected abstract boolean isReadyForPullStart();

	protected abstract boolean isReadyForPullEnd();

	/** Puts the header above and the footer below the refreshable view; list views keep them inside. */
	protected void addLoadingViews(TextView header, TextView footer) {
		addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
		addView(footer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	public final T getRefreshableView() {
		return mRefreshableView;
	}

	public void setMode(Mode mode) {
		mMode = mode == null ? Mode.PULL_FROM_START : mode;
	}

	public void setOnRefreshListener(OnRefreshListener<T> listener) {
		mListener = listener;
		mListener2 = null;
	}

	public void setOnRefreshListener(OnRefreshListener2<T> listener) {
		mListener2 = listener;
		mListener = null;
	}

	/** Starts a pull-down refresh from code, as if the user had pulled (unless the mode is DISABLED). */
	public void setRefreshing(boolean doScroll) {
		if (!mRefreshing && mMode != Mode.DISABLED) {
			startRefresh(true);
		}
	}

	/** Ends the refreshing state and hides the header/footer. */
	public void onRefreshComplete() {
		mRefreshing = false;
		mHeader.setVisibility(GONE);
		mFooter.setVisibility(GONE);
	}

	public ILoadingLayout getLoadingLayoutProxy() {
		return new ILoadingLayout() {
			@Override
			public void setLastUpdatedLabel(CharSequence label) {
				mLastUpdated = label;
			}
		};
	}

	private void startRefresh(boolean fromStart) {
		mRefreshing = true;
		mFromStart = fromStart;
		showText(fromStart, fromStart ? "正在刷新..." : "正在加载...");
		if (mListener2 != null) {
			if (fromStart) {
				mListener2.onPullDownToRefresh(this);
			} else {
				mListener2.onPullUpToRefresh(this);
			}
		} else if (mListener != null) {
			mListener.onRefresh(this);
		}
	}

	private void showText(boolean fromStart, String text) {
		TextView tv = fromStart ? mHeader : mFooter;
		tv.setText(fromStart && mLastUpdated != null ? text + "\n" + mLastUpdated : text);
		tv.setVisibility(VISIBLE);
	}

	private boolean pullEnabled() {
		return isEnabled() && (mMode.permitsPullFromStart() || mMode.permitsPullFromEnd());
	}

	/** Decides from the vertical drag so far whether a pull starts. */
	private void checkDragStart(float dy) {
		if (mDragging || mRefreshing) {
			return;
		}
		if (dy > mTouchSlop && mMode.permitsPullFromStart() && isReadyForPullStart()) {
			mDragging = true;
			mFromStart = true;
		} else if (dy < -mTouchSlop && mMode.permitsPullFromEnd() && isReadyForPullEnd()) {
			mDragging = true;
			mFromStart = false;
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (!pullEnabled()) {
			return false;
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = ev.getY();
			mDragging = false;
			break;
		case MotionEvent.ACTION_MOVE:
			checkDragStart(ev.getY() - mDownY);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mDragging = false;
			break;
		}
		return mDragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!pullEnabled()) {
			return false;
		}
		float dy = ev.getY() - mDownY;
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = ev.getY();
			mDragging = false;
			return true;
		case MotionEvent.ACTION_MOVE:
			checkDragStart(dy);
			if (mDragging) {
				boolean past = Math.abs(dy) >= mThreshold;
				showText(mFromStart, past ? "松开刷新" : (mFromStart ? "下拉刷新" : "上拉加载更多"));
			}
			return true;
		case MotionEvent.ACTION_UP:
			if (mDragging) {
				mDragging = false;
				if ((mFromStart ? dy : -dy) >= mThreshold) {
					startRefresh(mFromStart);
				} else if (!mRefreshing) {
					onRefreshComplete();
				}
			}
			return true;
		case MotionEvent.ACTION_CANCEL:
			if (mDragging && !mRefreshing) {
				onRefreshComplete();
			}
			mDragging = false;
			return true;
		}
		return false;
	}
}
