// Stand-in for the XRefreshView library (com.andview.refreshview.XRefreshView), written from this project's
// callers: a vertical container; dragging down while its content is at the top past a threshold (or
// setAutoRefresh(true)) calls the listener's onRefresh(true), and stopRefresh() ends the refresh.
package com.andview.refreshview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;

public class XRefreshView extends LinearLayout {

	public interface XRefreshViewListener {
		/** @param isPullDown true for a pull-down refresh */
		void onRefresh(boolean isPullDown);
	}

	/** Listener base that screens subclass, overriding only what they handle. */
	public static abstract class SimpleXRefreshListener implements XRefreshViewListener {
	}

	private final TextView mHeader;
	private XRefreshViewListener mListener;
	private boolean mPullRefreshEnable = true;
	private boolean mPullLoadEnable;
	private boolean mRefreshing;
	private boolean mDragging;
	private float mDownY;
	private long mLastRefreshTime;
	private final int mTouchSlop;
	private final int mThreshold;

	public XRefreshView(Context context) {
		this(context, null);
	}

	public XRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mThreshold = (int) (60 * context.getResources().getDisplayMetrics().density);
		// The header is a plain centred line of text that is only shown or hidden, not the
		// library's animated header that follows the finger.
		mHeader = new TextView(context);
		mHeader.setGravity(Gravity.CENTER);
		int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
		mHeader.setPadding(0, pad, 0, pad);
		mHeader.setVisibility(GONE);
		addView(mHeader, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	public void setPullRefreshEnable(boolean enable) {
		mPullRefreshEnable = enable;
	}

	/** Pull-up loading; kept as a setting, this container only refreshes by pulling down. */
	public void setPullLoadEnable(boolean enable) {
		mPullLoadEnable = enable;
	}

	/** With true, a refresh starts once the view is attached (after the listener has been set). */
	public void setAutoRefresh(boolean autoRefresh) {
		if (autoRefresh) {
			post(new Runnable() {
				@Override
				public void run() {
					if (!mRefreshing) {
						startRefresh();
					}
				}
			});
		}
	}

	public void setXRefreshViewListener(XRefreshViewListener listener) {
		mListener = listener;
	}

	public void restoreLastRefreshTime(long time) {
		mLastRefreshTime = time;
	}

	public long getLastRefreshTime() {
		return mLastRefreshTime;
	}

	/** Ends the refreshing state and records the time of this refresh. */
	public void stopRefresh() {
		if (mRefreshing) {
			mLastRefreshTime = System.currentTimeMillis();
		}
		mRefreshing = false;
		mHeader.setVisibility(GONE);
	}

	private void startRefresh() {
		mRefreshing = true;
		showHeader("正在刷新...");
		if (mListener != null) {
			mListener.onRefresh(true);
		}
	}

	private void showHeader(String text) {
		if (mLastRefreshTime > 0) {
			text += "\n上次更新: " + new SimpleDateFormat("MM-dd HH:mm").format(new Date(mLastRefreshTime));
		}
		mHeader.setText(text);
		mHeader.setVisibility(VISIBLE);
	}

	/** True when no scrolling content inside can scroll further up. */
	private static boolean atTop(View v) {
		if (v.getVisibility() != VISIBLE) {
			return true;
		}
		if (v.canScrollVertically(-1)) {
			return false;
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				if (!atTop(g.getChildAt(i))) {
					return false;
				}
			}
		}
		return true;
	}

	private void checkDragStart(float dy) {
		if (!mDragging && !mRefreshing && mPullRefreshEnable && dy > mTouchSlop && atTop(this)) {
			mDragging = true;
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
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
		if (!mPullRefreshEnable) {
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
				showHeader(dy >= mThreshold ? "松开刷新" : "下拉刷新");
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (mDragging) {
				mDragging = false;
				if (ev.getActionMasked() == MotionEvent.ACTION_UP && dy >= mThreshold) {
					startRefresh();
				} else if (!mRefreshing) {
					mHeader.setVisibility(GONE);
				}
			}
			return true;
		}
		return false;
	}
}
