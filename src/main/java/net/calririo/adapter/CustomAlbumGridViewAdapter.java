/*
 * Grid adapter over image file paths. Selection is read from a list of selected paths shared with
 * the caller, and this adapter never changes that list. Each bind sets the toggle and the image's
 * selected flag from the list. Clicks then pass the toggle's new state, the path and the views to
 * the listener, which owns the list and can undo a change by setting the views back.
 */
package net.calririo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ToggleButton;

import java.util.ArrayList;

import net.calririo.student.R;
import net.calririo.utils.ImageManager;

/**
 * 自定义相册中一个目录的图片网格：每格一张缩略图和一个选择开关，已选的图片开关打开。
 * 点击开关时把新的选中状态交给 OnItemClickListener，由它维护已选列表和数量上限。
 */
public class CustomAlbumGridViewAdapter extends BaseAdapter {

	/**
	 * Receives the toggle and image views along with the state, so the listener can reset them
	 * when it refuses a selection.
	 */
	public interface OnItemClickListener {
		void onItemClick(ToggleButton toggleButton, ImageView imageView, int position, String path, boolean isChecked);
	}

	private Context mContext;
	private ArrayList<String> mPictureList;
	/**
	 * Shared with the caller by reference; contains compares paths with String equality.
	 */
	private ArrayList<String> mSelectedList;
	private OnItemClickListener mListener;

	public CustomAlbumGridViewAdapter(Context context, ArrayList<String> pictureList, ArrayList<String> selectedList) {
		mContext = context;
		mPictureList = pictureList;
		mSelectedList = selectedList;
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		mListener = listener;
	}

	@Override
	public int getCount() {
		return mPictureList == null ? 0 : mPictureList.size();
	}

	@Override
	public Object getItem(int position) {
		return mPictureList == null ? null : mPictureList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		if (convertView == null) {
			// Inflating with the parent and attachToRoot false applies the grid cell's XML layout
			// params.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.custom_album_grid_item, parent, false);
			holder = new ViewHolder();
			holder.ivImage = (ImageView) convertView.findViewById(R.id.iv_album_image);
			holder.tbSelect = (ToggleButton) convertView.findViewById(R.id.tb_album_select);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final String path = mPictureList.get(position);
		ImageManager.from(mContext).displayImage(holder.ivImage, path, R.drawable.camera_default, 100, 100);
		// A null selected list means nothing is selected.
		boolean checked = mSelectedList != null && mSelectedList.contains(path);
		// 绑定时只设状态，不触发回调；回调只来自用户点击
		holder.tbSelect.setChecked(checked);
		holder.ivImage.setSelected(checked);
		// Listeners are recreated on every bind, so the captured position and path always match
		// the row's current item.
		holder.tbSelect.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// ToggleButton has already flipped its state when onClick runs, so isChecked is
				// the new state.
				boolean isChecked = holder.tbSelect.isChecked();
				holder.ivImage.setSelected(isChecked);
				if (mListener != null) {
					mListener.onItemClick(holder.tbSelect, holder.ivImage, position, path, isChecked);
				}
			}
		});
		// 点图片等同于点开关（performClick 会先切换开关状态）
		holder.ivImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				holder.tbSelect.performClick();
			}
		});
		return convertView;
	}

	class ViewHolder {
		ImageView ivImage;
		ToggleButton tbSelect;
	}
}
