/*
 * Supplies a ViewPager with pages taken straight from a prepared list of views. instantiateItem
 * attaches the view at a position and returns that view as the page key. destroyItem detaches the
 * view, and the list keeps it for later reuse.
 */
package net.calririo.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * 引导页的 ViewPager 适配器：每页就是传入的一个现成视图。
 */
public class MpageAdapter extends PagerAdapter {

	private Context mContext;
	private List<View> mViews;

	public MpageAdapter(Context context, List<View> views) {
		mContext = context;
		mViews = views;
	}

	@Override
	public int getCount() {
		return mViews == null ? 0 : mViews.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// An identity test is enough because instantiateItem returns the page view itself as its
		// key.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = mViews.get(position);
		// 视图被复用前可能仍挂在旧的父容器上
		if (view.getParent() instanceof ViewGroup) {
			((ViewGroup) view.getParent()).removeView(view);
		}
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
