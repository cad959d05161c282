/*
 * Album list adapter that inherits the shared image loader but swaps in its own display options.
 * Every row is filled from the entity's public fields plus its isNew check. Each optional part
 * (date text, new badge, uploader line) is set again on every bind, because a recycled row still
 * shows the state of the album it last displayed. Teacher mode is fixed per adapter instance.
 */
package net.calririo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;

import net.calririo.entities.AlbumInfoEntity;
import net.calririo.student.R;

/**
 * 班级相册列表：封面、名称、张数、最后更新时间，近三天有更新的相册带“新”标记。
 * 老师看到的每行还显示上传人。
 */
public class AlbumClassAdapter extends AbbBaseAdapter {

	private Context mContext;
	private ArrayList<AlbumInfoEntity> mAlbumList;
	/**
	 * Set only in the constructor; setDataSet leaves it unchanged.
	 */
	private boolean mIsTeacher;

	public AlbumClassAdapter(Context context, ArrayList<AlbumInfoEntity> albumList, boolean isTeacher) {
		mContext = context;
		mAlbumList = albumList;
		mIsTeacher = isTeacher;
		// Overrides the options set by the base constructor, which has already run: camera_default
		// is the placeholder, and images are cached in memory as well as on disk.
		displayImageOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.camera_default)
				.showImageForEmptyUri(R.drawable.camera_default).showImageOnFail(R.drawable.camera_default)
				.cacheInMemory(true).cacheOnDisc(true).build();
	}

	/**
	 * 只替换数据，调用方随后调用 notifyDataSetChanged
	 */
	public void setDataSet(ArrayList<AlbumInfoEntity> albumList) {
		mAlbumList = albumList;
	}

	@Override
	public int getCount() {
		// A null list gives zero rows.
		return mAlbumList == null ? 0 : mAlbumList.size();
	}

	@Override
	public Object getItem(int position) {
		return mAlbumList == null ? null : mAlbumList.get(position);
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
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_album_class, null);
			holder = new ViewHolder();
			holder.ivLogo = (ImageView) convertView.findViewById(R.id.iv_album_logo);
			holder.ivNew = (ImageView) convertView.findViewById(R.id.iv_album_new);
			holder.tvName = (TextView) convertView.findViewById(R.id.tv_album_name);
			holder.tvCount = (TextView) convertView.findViewById(R.id.tv_album_count);
			holder.tvUploader = (TextView) convertView.findViewById(R.id.tv_album_uploader);
			holder.tvDate = (TextView) convertView.findViewById(R.id.tv_album_date);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		AlbumInfoEntity album = mAlbumList.get(position);
		imageLoader.displayImage(album.logo, holder.ivLogo, displayImageOptions);
		holder.tvName.setText(album.name);
		// The count is concatenated directly, for example 12 becomes "12张".
		holder.tvCount.setText(album.count + "张");
		// A null date becomes empty text, so a recycled row does not keep the previous album's
		// date.
		holder.tvDate.setText(album.udate == null ? "" : album.udate);
		// The null check runs first, so isNew is called only when a date exists; with no date the
		// badge is hidden.
		holder.ivNew.setVisibility(album.udate != null && album.isNew() ? View.VISIBLE : View.GONE);
		// Both the teacher flag and a non-null name are required; an empty but non-null name still
		// makes the line visible, with empty text.
		if (mIsTeacher && album.uname != null) {
			holder.tvUploader.setVisibility(View.VISIBLE);
			holder.tvUploader.setText(album.uname);
		} else {
			holder.tvUploader.setVisibility(View.GONE);
		}
		return convertView;
	}

	/**
	 * This holder is an inner, non-static class, so each holder keeps a reference to the adapter.
	 */
	class ViewHolder {
		ImageView ivLogo;
		ImageView ivNew;
		TextView tvName;
		TextView tvCount;
		TextView tvUploader;
		TextView tvDate;
	}
}
