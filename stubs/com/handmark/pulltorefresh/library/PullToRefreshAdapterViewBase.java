// Stand-in for the handmark Android-PullToRefresh library (PullToRefreshAdapterViewBase): the list/grid part,
// passing adapter, empty view and item clicks on to the wrapped AbsListView and telling when it is at an edge.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListAdapter;

public abstract class PullToRefreshAdapterViewBase<T extends AbsListView> extends PullToRefreshBase<T> {

	public PullToRefreshAdapterViewBase(Context context) {
		super(context);
	}

	public PullToRefreshAdapterViewBase(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setAdapter(ListAdapter adapter) {
		getRefreshableView().setAdapter(adapter);
	}

	public void setEmptyView(View emptyView) {
		getRefreshableView().setEmptyView(emptyView);
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		getRefreshableView().setOnItemClickListener(listener);
	}

	private boolean isEmpty() {
		ListAdapter adapter = getRefreshableView().getAdapter();
		return adapter == null || adapter.isEmpty();
	}

	@Override
	protected boolean isReadyForPullStart() {
		T view = getRefreshableView();
		if (isEmpty() || view.getChildCount() == 0) {
			return true;
		}
		return view.getFirstVisiblePosition() == 0 && view.getChildAt(0).getTop() >= view.getPaddingTop();
	}

	@Override
	protected boolean isReadyForPullEnd() {
		T view = getRefreshableView();
		if (isEmpty()) {
			return false;
		}
		int n = view.getChildCount();
		if (n == 0) {
			return true;
		}
		return view.getLastVisiblePosition() >= view.getCount() - 1
				&& view.getChildAt(n - 1).getBottom() <= view.getHeight() - view.getPaddingBottom();
	}
}
