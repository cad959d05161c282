/*
 * Backs a grid of recipients with one recycled row per entry, its child views cached in a
 * ViewHolder tag. Each entry's avatar is bound through the inherited imageLoader and
 * displayImageOptions, and its name is set as text.
 */
package net.calririo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import net.calririo.entities.ReceivedEntity;
import net.calririo.student.R;

/**
 * 成长记录接收人网格：头像和姓名。
 */
public class ReceivedAdapter extends AbbBaseAdapter {

	private Context mContext;
	private List<ReceivedEntity> mReceivedList;

	public ReceivedAdapter(Context context, List<ReceivedEntity> receivedList) {
		mContext = context;
		mReceivedList = receivedList;
	}

	@Override
	public int getCount() {
		return mReceivedList == null ? 0 : mReceivedList.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns null when no list was given; otherwise the List decides what happens for a
		// position out of range.
		return mReceivedList == null ? null : mReceivedList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A new row is inflated and its child views are looked up only once; recycled rows reuse
		// the holder stored in their tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_growup_received, null);
			holder = new ViewHolder();
			holder.ivHead = (ImageView) convertView.findViewById(R.id.iv_head);
			holder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Binds on every call, since a recycled row still shows the previous entry's avatar and
		// name.
		ReceivedEntity entity = mReceivedList.get(position);
		imageLoader.displayImage(entity.getHurl(), holder.ivHead, displayImageOptions);
		holder.tvName.setText(entity.getSname());
		return convertView;
	}

	class ViewHolder {
		ImageView ivHead;
		TextView tvName;
	}
}
