/*
 * Draws a pinned copy of the current group's header over an ExpandableListView. After every layout
 * and scroll, updateHeader checks the first visible row and decides whether the pinned header is
 * needed. It asks the adapter to fill the header when the group changes, remeasures it, and moves
 * it up as the next group's row arrives. dispatchDraw then paints it over the rows. A tap inside
 * the pinned header collapses that group, and the view keeps its own scroll listener while
 * forwarding events to one set from outside.
 */
package net.calririo.common;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

/**
 * @ClassName: IphoneTreeView
 * @Description: 组头固定在顶部的 ExpandableListView（仿 iPhone 通讯录）。
 * 展开的组滚动时，它的组头停在列表顶部，下一组的组头到来时把它推上去；点击固定的组头收起该组。
 * 组头的内容由适配器实现 IphoneTreeHeaderAdapter.configureTreeHeader 填写。
 */
public class IphoneTreeView extends ExpandableListView implements AbsListView.OnScrollListener {

	/**
	 * 适配器实现此接口来填写固定组头。
	 */
	public interface IphoneTreeHeaderAdapter {
		/**
		 * Called only when the pinned group changes, so the header keeps the content written for
		 * its group until then.
		 */
		void configureTreeHeader(View header, int groupPosition);
	}

	private View mHeaderView;
	private boolean mHeaderVisible;
	private int mHeaderWidth, mHeaderHeight;
	private int mHeaderTop;
	/**
	 * -1 means no group has been bound yet, which forces configureTreeHeader on first use.
	 */
	private int mHeaderGroup = -1;
	/**
	 * Set by a down event inside the header, so the rest of that gesture stays with the header.
	 */
	private boolean mHeaderTouched;
	private OnScrollListener mUserScrollListener;

	public IphoneTreeView(Context context) {
		this(context, null);
	}

	public IphoneTreeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Registered through super so the override below does not store this view as the outside
		// listener.
		super.setOnScrollListener(this);
	}

	public IphoneTreeView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		super.setOnScrollListener(this);
	}

	/** 设置固定在顶部的组头视图 */
	public void setHeaderView(View view) {
		mHeaderView = view;
		if (view != null) {
			view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
					AbsListView.LayoutParams.WRAP_CONTENT));
			// The list's top fading edge is removed while a pinned header is in use.
			setFadingEdgeLength(0);
		}
		requestLayout();
	}

	@Override
	public void setOnScrollListener(OnScrollListener l) {
		// Stores the outside listener without replacing this view's own listener; onScroll and
		// onScrollStateChanged forward to it.
		mUserScrollListener = l;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (mHeaderView != null) {
			// The header is measured together with the list so its size is known before
			// updateHeader first lays it out.
			measureChild(mHeaderView, widthMeasureSpec, heightMeasureSpec);
			mHeaderWidth = mHeaderView.getMeasuredWidth();
			mHeaderHeight = mHeaderView.getMeasuredHeight();
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		updateHeader();
	}

	/**
	 * 根据第一个可见项计算组头是否显示、属于哪一组，以及被下一组推上去的距离。
	 */
	private void updateHeader() {
		// The header starts hidden, so every early return below leaves it undrawn.
		mHeaderVisible = false;
		ExpandableListAdapter adapter = getExpandableListAdapter();
		if (mHeaderView == null || adapter == null || getChildCount() == 0) {
			return;
		}
		long packed = getExpandableListPosition(getFirstVisiblePosition());
		int group = getPackedPositionGroup(packed);
		// Nothing is pinned when the first visible row belongs to no group or when its group is
		// collapsed.
		if (getPackedPositionType(packed) == PACKED_POSITION_TYPE_NULL || group < 0 || !isGroupExpanded(group)) {
			return;
		}
		int child = getPackedPositionChild(packed);
		// 组头本身完全露出时不需要固定
		if (child < 0 && getChildAt(0).getTop() >= 0) {
			return;
		}
		mHeaderVisible = true;
		// The header is refilled and remeasured only when the group changes, forced to the list's
		// width with its height left free.
		if (group != mHeaderGroup && adapter instanceof IphoneTreeHeaderAdapter) {
			((IphoneTreeHeaderAdapter) adapter).configureTreeHeader(mHeaderView, group);
			mHeaderGroup = group;
			measureChild(mHeaderView, MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			mHeaderWidth = mHeaderView.getMeasuredWidth();
			mHeaderHeight = mHeaderView.getMeasuredHeight();
		}
		mHeaderTop = 0;
		// 下一组的组头进入固定头的位置时，把固定头推上去
		int nextGroupFlat = getFlatListPosition(getPackedPositionForGroup(group + 1));
		// index is the next group's row among the on-screen children. For example, if the next
		// group is at flat position 12 and the first visible position is 9, index is 3.
		int index = nextGroupFlat - getFirstVisiblePosition();
		if (group + 1 < adapter.getGroupCount() && index >= 0 && index < getChildCount()) {
			int top = getChildAt(index).getTop();
			// Once that row's top comes within the header's height, the header moves up by the
			// overlap. For example, with an 80 px header and the next row's top at 50, mHeaderTop
			// becomes -30, so only the lower 50 px show.
			if (top < mHeaderHeight) {
				mHeaderTop = top - mHeaderHeight;
			}
		}
		// The header is never added to the list, so its bounds are set here by hand and
		// dispatchDraw draws it.
		mHeaderView.layout(0, mHeaderTop, mHeaderWidth, mHeaderTop + mHeaderHeight);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (mHeaderVisible) {
			// The header is drawn after the rows so it covers them.
			drawChild(canvas, mHeaderView, getDrawingTime());
		}
	}

	/** 点击固定的组头收起该组，并回到该组的位置 */
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			// The hit test uses the header's current bottom, so a header pushed partly up has a
			// smaller touch target.
			mHeaderTouched = mHeaderVisible && ev.getY() <= mHeaderTop + mHeaderHeight;
		}
		if (mHeaderTouched) {
			if (ev.getAction() == MotionEvent.ACTION_UP && mHeaderGroup >= 0
					&& mHeaderVisible && ev.getY() <= mHeaderTop + mHeaderHeight) {
				// The group collapses only if the finger also lifts inside the header;
				// setSelectedGroup then brings that group's row to the top.
				collapseGroup(mHeaderGroup);
				setSelectedGroup(mHeaderGroup);
				mHeaderVisible = false;
				invalidate();
			}
			if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) {
				mHeaderTouched = false;
			}
			// The whole gesture is consumed, so the rows underneath are neither tapped nor
			// scrolled.
			return true;
		}
		return super.onTouchEvent(ev);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (mUserScrollListener != null) {
			mUserScrollListener.onScrollStateChanged(view, scrollState);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// The header is drawn by hand, so it is recalculated and redrawn on every scroll.
		updateHeader();
		invalidate();
		if (mUserScrollListener != null) {
			mUserScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}
	}
}
