/*
 * Shows one growth record's pictures in grid cells and opens them in PhotoViewActivity on tap.
 * Every cell reads the same ExpandEntity: getPicNum sets the cell count and getUrlArr supplies
 * each position's address, so the two are expected to agree. Local paths pass through toLoadUrl
 * before reaching ImageLoader. On a tap, the whole array is rewritten into full-size addresses and
 * sent along with the tapped index.
 */
package net.calririo.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import net.calririo.entities.ExpandEntity;
import net.calririo.entities.GrowthRecordEntity;
import net.calririo.student.PhotoViewActivity;
import net.calririo.student.R;

/**
 * 成长记录多图时的九宫格：每格一张图，点击后从该张开始大图浏览该记录的全部图片。
 */
public class GrowupPicsGridAdapter extends BaseAdapter {

	private Context mContext;
	private ExpandEntity mExpandEntity;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions displayImageOptions;

	/**
	 * nid 是图片所属记录的编号，只用于区分来源，图片地址都在 expandEntity 中
	 */
	public GrowupPicsGridAdapter(Context context, ExpandEntity expandEntity, int nid) {
		mContext = context;
		mExpandEntity = expandEntity;
		// RGB_565 and in-sample scaling keep decoded bitmaps small. One placeholder drawable
		// covers loading, an empty address and failure, and results are cached both in memory and
		// on disk.
		displayImageOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.image_portait_pic)
				.showImageForEmptyUri(R.drawable.image_portait_pic).showImageOnFail(R.drawable.image_portait_pic)
				.bitmapConfig(Bitmap.Config.RGB_565).imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.cacheInMemory(true).cacheOnDisc(true).build();
	}

	public GrowupPicsGridAdapter(Context context, ExpandEntity expandEntity, GrowthRecordEntity record) {
		this(context, expandEntity, record == null ? 0 : record.getNid());
	}

	@Override
	public int getCount() {
		return mExpandEntity == null ? 0 : mExpandEntity.getPicNum();
	}

	@Override
	public Object getItem(int position) {
		return mExpandEntity.getUrlArr()[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/** 本地路径补上 file:// 前缀，网络地址不变 */
	private static String toLoadUrl(String url) {
		if (url != null && !url.startsWith("http") && !url.startsWith("assets") && !url.startsWith("file://")) {
			return "file://" + url;
		}
		return url;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ImageView ivPicture;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.growup_pics_grid_item, parent, false);
			ivPicture = (ImageView) convertView.findViewById(R.id.iv_grid_picture);
			convertView.setTag(ivPicture);
		} else {
			ivPicture = (ImageView) convertView.getTag();
		}
		imageLoader.displayImage(toLoadUrl(mExpandEntity.getUrlArr()[position]), ivPicture, displayImageOptions);
		// The listener is set again on every call so that a recycled cell opens the viewer at its
		// current position, not the one it was first built for.
		ivPicture.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String[] urls = mExpandEntity.getUrlArr();
				// The rewritten array keeps the same length and order as the source, so the passed
				// position still points at the tapped picture; e.g. ".../600/a.jpg" becomes
				// ".../source/a.jpg".
				String[] imageUrls = new String[urls.length];
				for (int i = 0; i < urls.length; i++) {
					// 列表里是 600 宽的缩略图，大图浏览换成原图
					imageUrls[i] = urls[i] != null && urls[i].startsWith("http")
							? urls[i].replace("/600/", "/source/") : toLoadUrl(urls[i]);
				}
				Intent intent = new Intent(mContext, PhotoViewActivity.class);
				intent.putExtra("is_single_picture", false);
				intent.putExtra("position", position);
				intent.putExtra("imageUrls", imageUrls);
				// Starting an activity from a non-Activity context requires
				// FLAG_ACTIVITY_NEW_TASK, so the flag is added only in that case.
				if (!(mContext instanceof android.app.Activity)) {
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				}
				mContext.startActivity(intent);
			}
		});
		return convertView;
	}
}
