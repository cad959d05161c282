/*
 * Lists local videos with their name, their length in seconds and a thumbnail that is built the
 * first time its row is bound. Thumbnails live in the public static array videoimg, indexed by
 * list position, so they outlive the adapter and can be recycled from outside. A missing or
 * recycled entry is rebuilt on the next bind.
 */
package net.calririo.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import net.calririo.entities.VideoAttachoEntity;
import net.calririo.student.R;

/**
 * 本地短视频列表：缩略图、名称和时长。缩略图按位置缓存在静态数组 videoimg 中，
 * 页面销毁时由 VideoLocalAlbumActivity 统一回收。
 */
public class VideoAlbumListViewAdapter extends BaseAdapter {

	/** 各行视频缩略图，下标与列表位置一致 */
	public static Bitmap[] videoimg;

	private Context mContext;
	private List<VideoAttachoEntity> mVideoList;

	/**
	 * Leaves videoimg untouched and the list null, so getCount returns 0.
	 */
	public VideoAlbumListViewAdapter() {
	}

	public VideoAlbumListViewAdapter(Context context, List<VideoAttachoEntity> videoList) {
		mContext = context;
		mVideoList = videoList;
		// Each construction with data replaces the shared cache with an empty array sized to the
		// list. For example, 5 videos give 5 null slots.
		videoimg = new Bitmap[videoList == null ? 0 : videoList.size()];
	}

	@Override
	public int getCount() {
		return mVideoList == null ? 0 : mVideoList.size();
	}

	@Override
	public Object getItem(int position) {
		return mVideoList == null ? null : mVideoList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.video_album_list_item, null);
			holder = new ViewHolder();
			holder.ivImage = (ImageView) convertView.findViewById(R.id.iv_video_image);
			holder.tvName = (TextView) convertView.findViewById(R.id.tv_video_name);
			holder.tvLength = (TextView) convertView.findViewById(R.id.tv_video_length);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		VideoAttachoEntity entity = mVideoList.get(position);
		holder.tvName.setText(entity.video_name);
		holder.tvLength.setText(entity.video_length + "秒");
		// When no frame can be read, the thumbnail is null, so the row falls back to the default
		// picture and tries again on its next bind.
		Bitmap thumb = getThumbnail(position, entity.video_url);
		if (thumb != null) {
			holder.ivImage.setImageBitmap(thumb);
		} else {
			holder.ivImage.setImageResource(R.drawable.camera_default);
		}
		return convertView;
	}

	private Bitmap getThumbnail(int position, String path) {
		// Positions beyond the array get no thumbnail, for example when the list grew after
		// construction.
		if (videoimg == null || position >= videoimg.length) {
			return null;
		}
		if (videoimg[position] == null || videoimg[position].isRecycled()) {
			Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(path, MediaStore.Images.Thumbnails.MINI_KIND);
			if (bitmap != null) {
				// Scales and crops the frame to 120 by 120; the recycle option frees the full-size
				// frame once the small one is made.
				videoimg[position] = ThumbnailUtils.extractThumbnail(bitmap, 120, 120, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
			}
		}
		return videoimg[position];
	}

	class ViewHolder {
		ImageView ivImage;
		TextView tvName;
		TextView tvLength;
	}
}
