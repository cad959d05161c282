/*
 * Picker screen backed by two lists: mPaths, every selectable image path, loaded once in onCreate;
 * and mSelected, the paths ticked during this visit. A tap toggles a path in mSelected, redraws
 * the grid and refreshes the done button. The shared static Bimp.drr is only read while picking
 * and is appended to only when done is pressed, so leaving by the back arrow discards the picks.
 * Both the counter and the limit add the size of Bimp.drr to the size of mSelected.
 */
package net.calririo.student;

import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.calririo.image.util.Bimp;

/**
 * 从手机相册选图: 网格显示本机图片, 点击勾选/取消, 完成时把选中的路径加入 Bimp.drr
 * (写通知、写课程的图片网格在回到页面时据此刷新). 已选和新选合计不超过 MAX 张.
 */
public class LocalPhotoActivity extends BaseActivity {
	/**
	 * Limit on Bimp.drr plus this screen's picks; with 7 images already in Bimp.drr, only 2 more
	 * can be ticked.
	 */
	private static final int MAX = 9;
	private final List<String> mPaths = new ArrayList<String>();
	/**
	 * Kept in tap order, which is the order addAll appends to Bimp.drr.
	 */
	private final List<String> mSelected = new ArrayList<String>();
	private PhotoAdapter mAdapter;
	private TextView tvDone;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_local_photo);
		((TextView) findViewById(R.id.tvTitle)).setText("相册");
		((ImageView) findViewById(R.id.ivBack)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		tvDone = (TextView) findViewById(R.id.local_photo_done);
		tvDone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Paths already in Bimp.drr were left out of mPaths, and mSelected never holds a
				// path twice, so this append repeats no path.
				Bimp.drr.addAll(mSelected);
				finish();
			}
		});
		GridView grid = (GridView) findViewById(R.id.local_photo_grid);
		mAdapter = new PhotoAdapter();
		grid.setAdapter(mAdapter);
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String path = mPaths.get(position);
				// Deselecting is always allowed. Selecting uses a strict < against MAX: with 8 in
				// total one more is accepted, and with 9 the toast is shown instead.
				if (mSelected.contains(path)) {
					mSelected.remove(path);
				} else if (Bimp.drr.size() + mSelected.size() < MAX) {
					mSelected.add(path);
				} else {
					AbaobaoApplication.showShortToast("最多选择" + MAX + "张图片");
				}
				// Check marks and the counter are refreshed after every tap, including a rejected
				// one.
				mAdapter.notifyDataSetChanged();
				updateDone();
			}
		});
		loadPhotos();
		updateDone();
	}

	private void updateDone() {
		// The counter includes earlier picks: 3 in Bimp.drr and 2 ticked here shows 完成(5/9).
		tvDone.setText("完成(" + (Bimp.drr.size() + mSelected.size()) + "/" + MAX + ")");
		// Disabled while nothing is ticked here, so done cannot append an empty selection.
		tvDone.setEnabled(!mSelected.isEmpty());
	}

	/** 按时间从新到旧列出媒体库中存在的图片文件. */
	private void loadPhotos() {
		// Asks only for the DATA column, the file path, of external images, newest first by
		// DATE_ADDED.
		Cursor c = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media.DATA }, null, null,
				MediaStore.Images.Media.DATE_ADDED + " DESC");
		// A null cursor leaves the grid empty.
		if (c == null) {
			return;
		}
		try {
			while (c.moveToNext()) {
				String path = c.getString(0);
				// Skips rows without a path, files no longer on disk, and images picked earlier,
				// so none of these can be ticked.
				if (path != null && new File(path).exists() && !Bimp.drr.contains(path)) {
					mPaths.add(path);
				}
			}
		} finally {
			// Closed in finally so the cursor is released even if reading a row throws.
			c.close();
		}
		// The adapter was attached before loading, so it has to be told that the list has grown.
		mAdapter.notifyDataSetChanged();
	}

	private class PhotoAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return mPaths.size();
		}

		@Override
		public Object getItem(int position) {
			return mPaths.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses a recycled cell when one is given; the image and the check mark are set again
			// for every position, so a reused cell shows the new image's state.
			View view = convertView != null ? convertView
					: getLayoutInflater().inflate(R.layout.item_local_photo, parent, false);
			ImageView image = (ImageView) view.findViewById(R.id.local_photo_img);
			ImageView check = (ImageView) view.findViewById(R.id.local_photo_check);
			String path = mPaths.get(position);
			imageLoader.displayImage("file://" + path, image, displayOptions);
			check.setVisibility(mSelected.contains(path) ? View.VISIBLE : View.GONE);
			return view;
		}
	}
}
