/*
 * Shows the picked pictures as a grid of thumbnails, followed by an add cell, using the shared
 * lists in Bimp. drr holds the picked paths, bmp holds the decoded thumbnails, and max counts how
 * many paths are already decoded. notifyDataSetChanged sends any pending paths to update, which
 * decodes them on a worker thread and then refreshes the grid on the main thread.
 */
package net.calririo.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import net.calririo.image.util.Bimp;
import net.calririo.student.R;

/**
 * 发通知/发课程时的图片网格：显示 Bimp.bmp 中已选图片的缩略图，末尾多一格“添加”。
 * Bimp.drr 是已选图片路径，Bimp.max 是已解码到 Bimp.bmp 的数量；update 在后台把
 * 尚未解码的路径解码成缩略图后刷新网格。
 */
public class WriteGridAdapter extends BaseAdapter {

	/** 最多显示的图片数 */
	private static final int MAX_PICTURES = 9;
	/** 缩略图最长边 */
	private static final int THUMB_SIZE = 300;

	private Context mContext;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	/**
	 * Set while a decoding thread runs, so a second update call returns at once instead of
	 * starting another thread over the same lists.
	 */
	private boolean mLoading = false;

	public WriteGridAdapter(Context context) {
		mContext = context;
	}

	/**
	 * 把 Bimp.drr 中还没有缩略图的路径在后台解码进 Bimp.bmp，完成后刷新。
	 */
	public void update() {
		if (mLoading) {
			return;
		}
		mLoading = true;
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// Re-reads drr.size on each pass, so paths added while the loop runs are
					// decoded in the same run.
					while (Bimp.max < Bimp.drr.size()) {
						String path = Bimp.drr.get(Bimp.max);
						Bitmap bitmap = decodeThumbnail(path);
						if (bitmap != null) {
							Bimp.bmp.add(bitmap);
							// The bitmap is added before max grows, which keeps bmp.size equal to
							// max for the cells that getView reads.
							Bimp.max += 1;
						} else {
							// 解不出的图片从已选列表中去掉，保持 drr 与 bmp 一一对应
							Bimp.drr.remove(Bimp.max);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							mLoading = false;
							// Calls the base refresh directly, skipping this class's override and
							// its pending-path check.
							WriteGridAdapter.super.notifyDataSetChanged();
						}
					});
				}
			}
		}).start();
	}

	/**
	 * 有新加入而未解码的路径时先解码，再刷新
	 */
	@Override
	public void notifyDataSetChanged() {
		if (Bimp.max < Bimp.drr.size()) {
			update();
		} else {
			super.notifyDataSetChanged();
		}
	}

	private static Bitmap decodeThumbnail(String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int sample = 1;
		// Doubles the sample size until both sides fit within 300. For example, 1200 by 800
		// becomes 600 by 400 at 2, then 300 by 200 at 4.
		while (options.outWidth / sample > THUMB_SIZE || options.outHeight / sample > THUMB_SIZE) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, options);
	}

	@Override
	public int getCount() {
		int size = Bimp.bmp.size();
		// Adds one cell for the add button until nine pictures exist. For example, 3 pictures give
		// 4 cells, while 9 give 9 cells with no add cell.
		return size >= MAX_PICTURES ? MAX_PICTURES : size + 1;
	}

	@Override
	public Object getItem(int position) {
		return position < Bimp.bmp.size() ? Bimp.bmp.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_write_grid, parent, false);
			holder = new ViewHolder();
			holder.image = (ImageView) convertView.findViewById(R.id.item_grid_image);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		if (position < Bimp.bmp.size()) {
			holder.image.setImageBitmap(Bimp.bmp.get(position));
		} else {
			holder.image.setImageResource(R.drawable.icon_addpic);
		}
		return convertView;
	}

	class ViewHolder {
		ImageView image;
	}
}
