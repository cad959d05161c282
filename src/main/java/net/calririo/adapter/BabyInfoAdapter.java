/*
 * Adapter over StudentInfoEntity items that uses the inherited image loader and portrait options.
 * Each row has only a head image and one text line, built from the child's name and, when present,
 * the class name.
 */
package net.calririo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import net.calririo.entities.StudentInfoEntity;
import net.calririo.student.R;
import net.calririo.utils.Utils;

/**
 * 家长资料页中的孩子列表：头像和姓名，有班级时在姓名后显示班级。
 */
public class BabyInfoAdapter extends AbbBaseAdapter {

	private Context mContext;
	private ArrayList<StudentInfoEntity> mBabyList;

	public BabyInfoAdapter(Context context, ArrayList<StudentInfoEntity> babyList) {
		mContext = context;
		// The list is held by reference; the caller's changes appear after notifyDataSetChanged.
		mBabyList = babyList;
	}

	@Override
	public int getCount() {
		return mBabyList == null ? 0 : mBabyList.size();
	}

	@Override
	public Object getItem(int position) {
		return mBabyList == null ? null : mBabyList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			// Inflating with a null parent drops the root layout params from item_familyinfo.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_familyinfo, null);
			holder = new ViewHolder();
			holder.ivHead = (ImageView) convertView.findViewById(R.id.iv_head);
			holder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		StudentInfoEntity baby = mBabyList.get(position);
		imageLoader.displayImage(baby.getHurl(), holder.ivHead, displayImageOptions);
		// A null or empty class gives the bare name; otherwise two spaces join them, so name X and
		// class Y give "X  Y".
		if (Utils.isEmptyString(baby.getCname())) {
			holder.tvName.setText(baby.getName());
		} else {
			holder.tvName.setText(baby.getName() + "  " + baby.getCname());
		}
		return convertView;
	}

	/**
	 * A static holder caches the two controls in the row's tag.
	 */
	static class ViewHolder {
		ImageView ivHead;
		TextView tvName;
	}
}
