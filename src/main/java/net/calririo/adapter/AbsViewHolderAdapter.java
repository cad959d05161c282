/*
 * Generic list adapter that owns a copied list of items and a single row layout. getView inflates
 * or reuses a row, then records that row and its id-to-view cache as the current row. It then
 * calls the subclass's bindData, which reaches controls through getViewFromHolder. The current-row
 * fields are overwritten on every getView call, so they are valid only while that bindData call is
 * running.
 */
package net.calririo.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 带 ViewHolder 的通用列表适配器：子类给出列表项布局，在 bindData 中用 getViewFromHolder
 * 取出当前行的控件并绑定数据。每个列表项的控件按 id 缓存在该行的 tag 中。
 */
public abstract class AbsViewHolderAdapter<T> extends BaseAdapter {

	protected Context mContext;
	private final int mLayoutId;
	/**
	 * This list is owned by the adapter: update and append copy elements into it, so later changes
	 * to the caller's list do not show here.
	 */
	private final List<T> mData = new ArrayList<T>();
	/** 正在绑定的那一行的控件缓存 */
	private SparseArray<View> mHolder;
	private View mCurrentView;

	public AbsViewHolderAdapter(Context context, int layoutId) {
		mContext = context;
		mLayoutId = layoutId;
	}

	/**
	 * 用新数据替换全部数据并刷新；null 表示清空。
	 */
	public void update(List<T> data) {
		// If the adapter's own list (from getData) were passed in, it would be cleared before the
		// copy and end up empty; that case skips the copy and only refreshes.
		if (data != mData) {
			mData.clear();
			if (data != null) {
				mData.addAll(data);
			}
		}
		notifyDataSetChanged();
	}

	/**
	 * 在末尾追加一页数据并刷新。
	 */
	public void append(List<T> data) {
		// Appending the list to itself is skipped for the same reason; a null list just triggers a
		// refresh.
		if (data != null && data != mData) {
			mData.addAll(data);
		}
		notifyDataSetChanged();
	}

	public List<T> getData() {
		return mData;
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public T getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressWarnings("unchecked")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row whose tag is not a SparseArray is replaced by a fresh inflation instead
		// of being cast.
		if (convertView == null || !(convertView.getTag() instanceof SparseArray)) {
			// Passing the parent with attachToRoot false applies the row's XML layout params
			// without adding the view to the parent.
			convertView = LayoutInflater.from(mContext).inflate(mLayoutId, parent, false);
			convertView.setTag(new SparseArray<View>());
		}
		// getViewFromHolder reads these two fields. Called outside bindData, it would act on
		// whichever row was bound last.
		mCurrentView = convertView;
		mHolder = (SparseArray<View>) convertView.getTag();
		bindData(position, getItem(position));
		return convertView;
	}

	/**
	 * 取当前绑定行中 id 对应的控件，第一次查找后缓存。只能在 bindData 中调用。
	 */
	@SuppressWarnings("unchecked")
	protected <V extends View> V getViewFromHolder(int id) {
		// A null lookup result is stored but still reads as a miss, so an id that is absent from
		// the row is searched again on every call.
		View view = mHolder.get(id);
		if (view == null) {
			view = mCurrentView.findViewById(id);
			mHolder.put(id, view);
		}
		return (V) view;
	}

	/**
	 * 把一条数据绑定到当前行
	 */
	protected abstract void bindData(int position, T data);
}
