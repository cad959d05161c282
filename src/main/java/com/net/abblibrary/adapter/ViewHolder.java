/*
 * Per-row helper that inflates a row once, stores itself in the row's tag, and caches child views
 * by id. CommonAdapter obtains it through get for each position and passes it to convert. There
 * the set methods chain to bind text and images.
 */
package com.net.abblibrary.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 通用的列表项 ViewHolder：一个列表项布局对应一个实例，保存在列表项的 tag 中，
 * 按 id 缓存已查找过的子控件，避免重复 findViewById。
 */
public class ViewHolder {

	/**
	 * Child views by id, filled lazily by getView; entries stay valid because mConvertView never
	 * changes.
	 */
	private final SparseArray<View> mViews;
	private final View mConvertView;
	private int mPosition;

	private ViewHolder(Context context, ViewGroup parent, int layoutId, int position) {
		mViews = new SparseArray<View>();
		mPosition = position;
		// Inflated against parent without attaching, so the parent's layout params apply and the
		// list adds the row itself.
		mConvertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
		mConvertView.setTag(this);
	}

	/**
	 * convertView 为空时新建布局，否则取出它 tag 中的 ViewHolder 并更新位置。
	 */
	public static ViewHolder get(Context context, View convertView, ViewGroup parent, int layoutId, int position) {
		// No convertView, or a tag that is not a ViewHolder, means a new row. layoutId is used
		// only in that case, so a recycled row keeps the layout it was made with.
		if (convertView == null || !(convertView.getTag() instanceof ViewHolder)) {
			return new ViewHolder(context, parent, layoutId, position);
		}
		ViewHolder holder = (ViewHolder) convertView.getTag();
		// The position is updated on reuse, so getPosition matches the item now being bound.
		holder.mPosition = position;
		return holder;
	}

	public View getConvertView() {
		return mConvertView;
	}

	public int getPosition() {
		return mPosition;
	}

	/**
	 * 按 id 取子控件，第一次查找后放入缓存。
	 */
	@SuppressWarnings("unchecked")
	public <T extends View> T getView(int viewId) {
		View view = mViews.get(viewId);
		if (view == null) {
			// A missing id yields null; it is stored, but get treats null as absent, so the lookup
			// repeats next time.
			view = mConvertView.findViewById(viewId);
			mViews.put(viewId, view);
		}
		// The cast is unchecked, so asking for the wrong view type fails with ClassCastException
		// where the result is used.
		return (T) view;
	}

	public ViewHolder setText(int viewId, CharSequence text) {
		TextView tv = getView(viewId);
		tv.setText(text);
		// Returns this so calls chain, as TestAdapter does.
		return this;
	}

	public ViewHolder setImageResource(int viewId, int resId) {
		ImageView iv = getView(viewId);
		iv.setImageResource(resId);
		return this;
	}

	/**
	 * 用 ImageLoader 加载网络或本地图片，并让控件可见。
	 */
	public ViewHolder setImage(int viewId, String url) {
		ImageView iv = getView(viewId);
		// Made visible first, so a row hidden for an earlier item shows again when reused.
		iv.setVisibility(View.VISIBLE);
		ImageLoader.getInstance().displayImage(url, iv);
		return this;
	}
}
