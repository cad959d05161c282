/*
 * Base list adapter that counts, returns and binds items from a list it holds by reference.
 * getView gets a reused or new ViewHolder for the single item layout. It then calls the subclass's
 * convert with the item at that position.
 */
package com.net.abblibrary.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * 通用适配器：持有数据列表和列表项布局，子类只需在 convert 中把一条数据绑定到 ViewHolder。
 * 列表按引用保存，调用方改动列表后调用 notifyDataSetChanged 即可刷新。
 */
public abstract class CommonAdapter<T> extends BaseAdapter {

	protected Context mContext;
	protected List<T> mDatas;
	protected LayoutInflater mInflater;
	protected final int mItemLayoutId;

	public CommonAdapter(Context context, List<T> datas, int itemLayoutId) {
		mContext = context;
		mDatas = datas;
		mItemLayoutId = itemLayoutId;
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the adapter can be created before data arrives.
		return mDatas == null ? 0 : mDatas.size();
	}

	@Override
	public T getItem(int position) {
		// A null list gives a null item, while a position outside a non-null list throws from
		// List.get.
		return mDatas == null ? null : mDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Every row uses mItemLayoutId, so a subclass works with exactly one row layout.
		ViewHolder holder = ViewHolder.get(mContext, convertView, parent, mItemLayoutId, position);
		convert(holder, getItem(position));
		return holder.getConvertView();
	}

	/**
	 * 替换数据并刷新
	 */
	public void setData(List<T> datas) {
		// The new list is kept by reference, as in the constructor; null is allowed and reads as
		// empty.
		mDatas = datas;
		notifyDataSetChanged();
	}

	public List<T> getData() {
		return mDatas;
	}

	public abstract void convert(ViewHolder holder, T item);
}
