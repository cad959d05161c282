/*
 * Backs a list of classes for growth records. getView inflates a row or reuses a recycled one, and
 * stores its two text views in a ViewHolder kept as the row's tag. It then fills them from the
 * group at that position. The list is held by reference, and setDataSet can swap it.
 */
package net.calririo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import net.calririo.entities.AddressBookEntity;
import net.calririo.entities.AddressBookGroupEntity;
import net.calririo.student.R;

/**
 * 成长记录的班级列表：每行显示班级名，有成员时显示人数。
 */
public class GrowupClassAdapter extends BaseAdapter {

	private Context mContext;
	/**
	 * May be null, in which case getCount reports zero and getItem returns null.
	 */
	private List<AddressBookGroupEntity> mClassList;

	public GrowupClassAdapter(Context context, List<AddressBookGroupEntity> classList) {
		mContext = context;
		mClassList = classList;
	}

	/**
	 * 只替换数据，调用方随后调用 notifyDataSetChanged
	 */
	public void setDataSet(List<AddressBookGroupEntity> classList) {
		mClassList = classList;
	}

	@Override
	public int getCount() {
		return mClassList == null ? 0 : mClassList.size();
	}

	@Override
	public Object getItem(int position) {
		return mClassList == null ? null : mClassList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_growup_class, null);
			holder = new ViewHolder();
			holder.tvName = (TextView) convertView.findViewById(R.id.tv_class_name);
			holder.tvCount = (TextView) convertView.findViewById(R.id.tv_class_count);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		AddressBookGroupEntity group = mClassList.get(position);
		holder.tvName.setText(group.getCname());
		List<AddressBookEntity> children = group.getChildList();
		// Both branches set the visibility because a recycled row may still carry the previous
		// group's state. A group with three children shows "3人", and one with an empty or null
		// child list hides the count.
		if (children == null || children.size() == 0) {
			holder.tvCount.setVisibility(View.GONE);
		} else {
			holder.tvCount.setVisibility(View.VISIBLE);
			holder.tvCount.setText(children.size() + "人");
		}
		return convertView;
	}

	class ViewHolder {
		TextView tvName;
		TextView tvCount;
	}
}
