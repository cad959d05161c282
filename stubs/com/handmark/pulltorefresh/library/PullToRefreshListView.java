// Stand-in for the handmark Android-PullToRefresh library (PullToRefreshListView): a ListView whose pull header
// and footer are list header/footer rows, so adapter positions start at 1 as the callers expect.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

public class PullToRefreshListView extends PullToRefreshAdapterViewBase<ListView> {

	public PullToRefreshListView(Context context) {
		super(context);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ListView createRefreshableView(Context context, AttributeSet attrs) {
		ListView lv = new ListView(context, attrs);
		lv.setId(android.R.id.list);
		return lv;
	}

	@Override
	protected void addLoadingViews(TextView header, TextView footer) {
		ListView lv = getRefreshableView();
		FrameLayout top = new FrameLayout(getContext());
		top.addView(header);
		FrameLayout bottom = new FrameLayout(getContext());
		bottom.addView(footer);
		lv.addHeaderView(top, null, false);
		lv.addFooterView(bottom, null, false);
		addView(lv, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}
}
