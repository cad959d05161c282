/*
 * Flat list adapter over member entries, used for search results. It inherits the shared image
 * loader and portrait options from the base adapter. All row filling is delegated to the nested
 * ViewHolder, which the grouped address-book adapter also uses, so changes there affect both
 * lists.
 */
package net.calririo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import net.calririo.entities.AddressBookEntity;
import net.calririo.student.R;
import net.calririo.utils.Utils;

/**
 * 通讯录搜索结果：每行显示头像、姓名，老师显示职务，家长显示班级。
 */
public class AddressBookListAdapter extends AbbBaseAdapter {

	private Context mContext;
	private List<AddressBookEntity> mChildList;

	public AddressBookListAdapter(Context context, List<AddressBookEntity> childList) {
		mContext = context;
		// The list is held by reference; the caller's changes appear after notifyDataSetChanged.
		mChildList = childList;
	}

	@Override
	public int getCount() {
		return mChildList == null ? 0 : mChildList.size();
	}

	@Override
	public Object getItem(int position) {
		// A null list yields null; a position outside the list throws from List.get.
		return mChildList == null ? null : mChildList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			// Inflating with a null parent drops the root layout params from the XML.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.addressbook_child_item, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.bind(mChildList.get(position), imageLoader, displayImageOptions);
		return convertView;
	}

	/**
	 * 通讯录成员行，搜索列表和分组列表共用
	 */
	static class ViewHolder {
		ImageView ivHead;
		TextView tvName;
		TextView tvInfo;

		ViewHolder(View view) {
			ivHead = (ImageView) view.findViewById(R.id.iv_head);
			tvName = (TextView) view.findViewById(R.id.tv_name);
			tvInfo = (TextView) view.findViewById(R.id.tv_info);
		}

		void bind(AddressBookEntity child, com.nostra13.universalimageloader.core.ImageLoader loader,
				com.nostra13.universalimageloader.core.DisplayImageOptions options) {
			// displayImage runs on every bind, so a recycled ImageView is pointed at this member's
			// address instead of keeping the previous picture.
			loader.displayImage(child.getUrl(), ivHead, options);
			tvName.setText(child.getName());
			// 1 为老师：显示职务；0 为家长：显示班级
			String info = child.getUserType() == 1 ? child.getPostName() : child.getCname();
			// Empty info hides the line instead of leaving a blank gap. VISIBLE is set again
			// explicitly because a recycled row may have been hidden.
			if (Utils.isEmptyString(info)) {
				tvInfo.setVisibility(View.GONE);
			} else {
				tvInfo.setVisibility(View.VISIBLE);
				tvInfo.setText(info);
			}
		}
	}
}
