/*
 * A picture picker screen. It first lists photo folders taken from the MediaStore, then shows a
 * grid of the images in a folder the user taps. The user can toggle pictures up to a remaining
 * quota, and each selection is mirrored as a thumbnail in a horizontal strip. Two AsyncTasks do
 * the folder and image scans, and their onPostExecute switches which of the list and grid views is
 * visible. The selection lives in two places kept in step: mSelectedPictureList (ordered, shared
 * with the grid adapter) and mHashMap (path to strip thumbnail). The album_from_flag extra decides
 * what confirm does: open another screen, return the paths as a result, or rescale and save copies
 * before returning.
 */
package net.calririo.student;

import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import net.calririo.adapter.CustomAlbumGridViewAdapter;
import net.calririo.adapter.CustomAlbumListViewAdapter;
import net.calririo.utils.FileManager;
import net.calririo.utils.ImageManager;
import net.calririo.utils.ImageUtils;
import net.calririo.utils.Utils;

/**
 * Serves as the click listener for the back icon and confirm button, the folder list's item
 * listener, and the grid adapter's toggle callback; the two onItemClick overloads are told apart
 * only by their parameter lists.
 */
public class CustomAlbumActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener,
		CustomAlbumGridViewAdapter.OnItemClickListener {
	
	private ImageView ivBack;
	private Button mBtnConfirm;
	private GridView mGridView;
	private ListView mListView;
	private TextView tvTitle;

	/**
	 * Image paths of the folder now shown in the grid; the grid adapter holds this same list
	 * object, so it is cleared and refilled in place, never replaced.
	 */
	private ArrayList<String> mPictureList = new ArrayList<String>();
	private CustomAlbumGridViewAdapter mGridImageAdapter;
	private CustomAlbumListViewAdapter mListImageAdapter;
	
	/**
	 * A path is treated as selected exactly when it is a key here; the value is its thumbnail in
	 * the strip, which removePath uses to find the view to drop.
	 */
	private HashMap<String, ImageView> mHashMap = new HashMap<String, ImageView>();

	private LinearLayout mSelectedImageLayout;

	/**
	 * Ordered selected paths, also handed to the grid adapter and put into result bundles; its
	 * size is compared with mRemainCount to enforce the quota.
	 */
	private ArrayList<String> mSelectedPictureList = new ArrayList<String>();
	/**
	 * Filled only by the flag 2 confirm path, with the paths of the rescaled copies.
	 */
	private ArrayList<String> selectedSuitablePictureList = new ArrayList<String>();

	private HorizontalScrollView mScrollview;
	/**
	 * One map per folder, with keys name (the folder prefix), path (the first image met, which is
	 * the newest by _ID) and count.
	 */
	private ArrayList<HashMap<String, String>> mDataList = new ArrayList<HashMap<String, String>>();

	private ProgressBar mProgressBar;

	public static final int MAX_COUNT = 9;

	private int mScanDepth = 3;

	/**
	 * Read from the album_from_flag extra; values 0, 1 and 2 each pick a different confirm
	 * behaviour in onClick.
	 */
	private int mFromFlag = 0;

	/**
	 * For example, picture_selected_count 4 leaves 9 - 4 = 5 pictures still selectable on this
	 * screen.
	 */
	private int mRemainCount = 0;

	private PictureGridDataTask mPictureGridDataTask;
	private PictureListTask mPictureListTask;
	
	ProgressDialog progressDialog = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_custom_album);
		// Order matters: views and adapters must exist before initViewsValue binds adapters and
		// starts the scan, and before listeners are attached.
		initFindViews();
		initViewsValue();
		initViewsEvent();
	}

	public void initFindViews() {
		ivBack = ((ImageView) findViewById(R.id.ivBack));

		mBtnConfirm = (Button) findViewById(R.id.btn_album_select);
		// Grid view
		mGridView = (GridView) findViewById(R.id.album_gridview);
		mSelectedImageLayout = (LinearLayout) findViewById(R.id.selected_image_layout);
		mScrollview = (HorizontalScrollView) findViewById(R.id.scrollview);
		mProgressBar = (ProgressBar) findViewById(R.id.progressbar);
		mGridImageAdapter = new CustomAlbumGridViewAdapter(this,
				mPictureList, mSelectedPictureList);

		// List view
		mListView = (ListView) findViewById(R.id.album_listview);
		mListImageAdapter = new CustomAlbumListViewAdapter(this, mDataList);
		// 标题
		tvTitle = ((TextView) findViewById(R.id.tvTitle));
	}

	public void initViewsValue() {
		tvTitle.setText(getString(R.string.select_picture));

		Intent intent = getIntent();
		mFromFlag = intent.getIntExtra("album_from_flag", 0);
		int selectedCount = intent.getIntExtra("picture_selected_count", 0);
		mRemainCount = MAX_COUNT - selectedCount;

		mProgressBar.setVisibility(View.GONE);

		mGridView.setAdapter(mGridImageAdapter);
		mListView.setAdapter(mListImageAdapter);

		// Starts the background folder scan; its onPreExecute shows the progress bar again right
		// after it was hidden above.
		refreshListData();
		// The selection list is still empty here, so this adds no thumbnails and only puts the
		// confirm button into its unselected state.
		initSelectImage();
	}

	public void initViewsEvent() {
		ivBack.setOnClickListener(this);
		mBtnConfirm.setOnClickListener(this);

		mGridImageAdapter.setOnItemClickListener(this);
		mListView.setOnItemClickListener(this);
		mListView.setFastScrollEnabled(true);
	}

	private void initSelectImage() {
		if (mSelectedPictureList == null)
			return;

		// Each selected path gets a thumbnail in the strip, and tapping that thumbnail deselects
		// the path and refreshes the grid checkmarks.
		for (final String path : mSelectedPictureList) {
			View v = LayoutInflater.from(this).inflate(
					R.layout.custom_album_choose_image, mSelectedImageLayout,
					false);
			mSelectedImageLayout.addView(v);
			mHashMap.put(path, (ImageView) v);
			ImageManager.from(this).displayImage((ImageView) v, path,
					R.drawable.camera_default, 100, 100);
			v.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					removePath(path);
					mGridImageAdapter.notifyDataSetChanged();
				}
			});
		}
		showConfirmButton();
	}

	/**
	 * With no selection the button shows the unselected text; otherwise it shows a count, e.g. 2
	 * picked of 5 remaining gives "confirm(2/5)" in the confirm string's wording.
	 */
	private void showConfirmButton() {
		if (mSelectedPictureList == null
				|| (mSelectedPictureList != null && mSelectedPictureList.size() == 0)) {
			mBtnConfirm.setText(R.string.un_select);
			mBtnConfirm.setTextColor(getResources().getColor(
					R.color.font_menu_unselected));
		} else if (mSelectedPictureList != null
				&& mSelectedPictureList.size() > 0) {

			mBtnConfirm.setText(getString(R.string.confirm) + "("
					+ mSelectedPictureList.size() + "/" + mRemainCount + ")");
			mBtnConfirm.setTextColor(getResources().getColor(
					R.color.font_menu_selected));
		}
	}

	/**
	 * Returns true only when the path was selected; it removes the strip view, the map entry and
	 * the list entry together so the three never disagree.
	 */
	private boolean removePath(String path) {
		if (mHashMap.containsKey(path)) {
			mSelectedImageLayout.removeView(mHashMap.get(path));
			mHashMap.remove(path);
			removeOneData(mSelectedPictureList, path);
			showConfirmButton();
			return true;
		}
		return false;
	}

	/**
	 * Removes only the first equal entry and returns at once, so indices never shift while
	 * looping.
	 */
	private void removeOneData(ArrayList<String> data, String path) {
		int len = data.size();
		for (int i = 0; i < len; i++) {
			if (data.get(i).equals(path)) {
				data.remove(i);
				return;
			}
		}
	}

	/**
	 * Queries all external images newest first, cuts each path down to a folder prefix, and for
	 * each prefix not yet seen runs a second LIKE query to count the images under it. parentfiles
	 * de-duplicates the prefixes; parentMap is not read.
	 */
	private void scanDirectory(HashMap<String, String> parentMap,
			ArrayList<String> parentfiles, ArrayList<HashMap<String, String>> list)
			throws Exception {

		final String[] projection = { MediaStore.Images.Media._ID,
				MediaStore.Images.Media.DATA, MediaStore.Images.Media.TITLE,
				MediaStore.Images.Media.MIME_TYPE,
				MediaStore.Images.Media.SIZE,
				MediaStore.Images.Media.ORIENTATION, };
		ContentResolver contentResolver = getContentResolver();
		String sortOrder = MediaStore.Images.Media._ID + " desc";
		Cursor cursor = contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection,
				null, null, sortOrder);

		if (cursor != null && cursor.getCount() > 0) {
			while (cursor.moveToNext()) {

				String imagePath = cursor.getString(cursor
						.getColumnIndex(MediaStore.Images.Media.DATA));

				// DCIM paths are cut one level deeper. For
				// "/storage/emulated/0/DCIM/Camera/a.jpg", path[4] is "DCIM", found at index 20,
				// so i = 20 + 4 + 1 = 25 and the prefix is "/storage/emulated/0/DCIM/".
				if (imagePath.toLowerCase().contains("dcim")) {
					if (imagePath.split("/").length >= 5) {
						String[] path = imagePath.split("/");

						String s = path[4];
						// indexOf finds the first occurrence of the segment text anywhere in the
						// path, so the cut falls right after that occurrence. When the segment
						// ends the string, i exceeds the length and the whole path is kept, which
						// keeps substring in range.
						int i = (imagePath.indexOf(s) + s.length()) + 1;
						int length = imagePath.length();
						if (i < length) {
							length = i;
						}

						String parent = imagePath.substring(0, length);

						if (!parentfiles.contains(parent)) {
							HashMap<String, String> data = new HashMap<String, String>();
							data.put("name", parent);
							data.put("path", imagePath);
							final String cons = MediaStore.Images.Media.DATA
									+ " like ?";
							// The pattern %prefix% matches any stored path containing the prefix
							// anywhere; only the row count of this cursor is used.
							Cursor cursor_t = contentResolver
									.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
											projection, cons, new String[] { "%" + parent + "%" }, sortOrder);

							if (cursor_t != null) {
								data.put("count", cursor_t.getCount() + "");
							}
							parentfiles.add(parent);
							list.add(data);
							if (cursor_t != null && !cursor_t.isClosed()) {
								cursor_t.close();
							}
						}
					}

				} else {
					if (imagePath.split("/").length >= 4) {
						String[] path = imagePath.split("/");

						// Other paths are cut after the fourth segment, e.g.
						// "/storage/emulated/0/Pictures/x.jpg" gives path[3] "0" at index 18, i =
						// 20 and the prefix "/storage/emulated/0/".
						String s = path[3];
						int i = (imagePath.indexOf(s) + s.length()) + 1;
						int length = imagePath.length();
						if (i < length) {
							length = i;
						}

						String parent = imagePath.substring(0, length);
						if (!parentfiles.contains(parent)) {
							HashMap<String, String> data = new HashMap<String, String>();
							data.put("name", parent);
							data.put("path", imagePath);
							final String cons = MediaStore.Images.Media.DATA
									+ " like ?";
							Cursor cursor_t = contentResolver
									.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
											projection, cons, new String[] { "%" + parent + "%" }, null);

							if (cursor_t != null) {
								data.put("count", cursor_t.getCount() + "");
							}
							new File(parent).length();
							parentfiles.add(parent);
							list.add(data);
							if (cursor_t != null && !cursor_t.isClosed()) {
								cursor_t.close();
							}
						}
					}
				}

			}
		}
		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}
	}
	
	/**
	 * Navigation choice kept in preferences; read on every resume and read again when confirming
	 * with flag 1.
	 */
	int index;
	
	@Override
	protected void onResume() {
		super.onResume();
		index = preferences.getInt("index", 1);
	}

	/**
	 * Collects paths, newest first, of images whose stored path contains p. It keeps only files
	 * where File.length() is above zero, which also drops files that no longer exist, since
	 * length() returns 0 for them.
	 */
	private void scanPictureGrid(String p , ArrayList<String> files) {
		final String[] projection = { MediaStore.Images.Media._ID,
				MediaStore.Images.Media.DATA, MediaStore.Images.Media.TITLE,
				MediaStore.Images.Media.MIME_TYPE,
				MediaStore.Images.Media.SIZE,
				MediaStore.Images.Media.ORIENTATION, };

		ContentResolver contentResolver = getContentResolver();
		String sortOrder = MediaStore.Images.Media._ID + " desc";
		
		final String cons = MediaStore.Images.Media.DATA
				+ " like ?";
				
		Cursor cursor = contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 
				projection, cons, new String[] { "%" + p + "%" }, sortOrder);
				 
		if (cursor != null && cursor.getCount() > 0) {
			while (cursor.moveToNext()) {
				String imagePath = cursor.getString(cursor
						.getColumnIndex(MediaStore.Images.Media.DATA));

				if (new File(imagePath).length() > 0) {
					files.add(imagePath);
				}

			}
		}
		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}
	}

	private void refreshListData() {
		if (!FileManager.checkSDCardExist()) {
			Toast.makeText(this, R.string.check_sdcard_fail,
					Toast.LENGTH_LONG).show();
			return;
		}
		try {

			// A new task is created on every call because an AsyncTask instance can be executed
			// only once.
			mPictureListTask = new PictureListTask();
			mPictureListTask.execute();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void refreshGridData(String parentPath) {
		if (!FileManager.checkSDCardExist()) {
			Toast.makeText(this, R.string.check_sdcard_fail,
					Toast.LENGTH_LONG).show();
			return;
		}
		try {
			mPictureGridDataTask = new PictureGridDataTask(parentPath);
			mPictureGridDataTask.execute();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The position indexes mDataList, which onPostExecute keeps identical to the adapter data; the
	 * name key holds the folder prefix that the grid scan matches against.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// 将该路径下的所有图片解析出来 //
		refreshGridData(mDataList.get(position).get("name"));
	}

	@Override
	public void onItemClick(final ToggleButton toggleButton,
			final ImageView imageView, int position, final String path,
			boolean isChecked) {

		// Once the quota is reached, every toggle is forced off. If the path was already selected
		// it is simply deselected; otherwise a toast reports the limit. For example, with 5
		// remaining and 5 chosen, tapping a new cell shows the toast, while tapping a chosen one
		// removes it.
		if (mSelectedPictureList.size() >= mRemainCount) {
			toggleButton.setChecked(false);
			imageView.setSelected(false);

			if (!removePath(path)) {
				Toast.makeText(this,
						 getString(R.string.only_select) + mRemainCount + getString(R.string.num_picture),
						Toast.LENGTH_SHORT).show();
			}
			return;
		}

		if (isChecked) {
			// The map check keeps a path from being added twice if the callback repeats for an
			// already selected cell.
			if (!mHashMap.containsKey(path)) {
				View v = LayoutInflater.from(this).inflate(
						R.layout.custom_album_choose_image,
						mSelectedImageLayout, false);
				mSelectedImageLayout.addView(v);
				// The scroll waits 100 ms so the new thumbnail has been laid out; w is the strip's
				// content width minus the visible width, and the strip scrolls only when the
				// content overflows.
				v.postDelayed(new Runnable() {
					@Override
					public void run() {
						int w = mSelectedImageLayout.getMeasuredWidth() - mScrollview.getWidth();
						if (w > 0) {
							mScrollview.smoothScrollTo(w, 0);
						}
					}
				}, 100);
				mHashMap.put(path, (ImageView) v);
				mSelectedPictureList.add(path);
				ImageManager.from(this).displayImage((ImageView) v, path,
						R.drawable.camera_default, 100, 100);
				// Tapping the strip thumbnail also clears the grid cell's toggle and selected
				// state captured when it was added.
				v.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						toggleButton.setChecked(false);
						imageView.setSelected(false);

						removePath(path);
					}
				});
				showConfirmButton();
			}
		} else {
			removePath(path);
		}
	}

	@Override
	public void onClick(View view) {

		// The back icon behaves like the back key without a scan running: from the grid it returns
		// to the folder list, and from the list it closes.
		if (view.equals(ivBack)) {
			if (mGridView.getVisibility() == View.VISIBLE) {
				mGridView.setVisibility(View.GONE);
				mListView.setVisibility(View.VISIBLE);
			} else {
				finish();
			}
		} else if (view.equals(mBtnConfirm)) {
			
			if (mSelectedPictureList == null
					|| (mSelectedPictureList != null && mSelectedPictureList
							.size() == 0)) {
				AbaobaoApplication
						.showShortToast(R.string.please_select_picture_first);
				return;
			}
			// For flag 0, the role and user kind choose the next screen, which receives from_flag
			// 2 and the selected paths; this screen then closes.
			if (mFromFlag == 0) {				
				Intent intent;
				if (!"0".equals(AbaobaoApplication.get_role) && AbaobaoApplication.UserMold==2)
					intent = new Intent(this, GrowupSelectActivity.class);
				else
					intent = new Intent(this, GrowupWritemsgActivity.class);
				
				intent.putExtra("from_flag", 2);
				Bundle bundle = new Bundle();
				bundle.putStringArrayList("selectedPictureList",
						mSelectedPictureList);
				intent.putExtras(bundle);
				startActivity(intent);
				finish();
			} else if (mFromFlag == 1) {
				// Every branch stores index 1 again. With a nonzero role, index 1 returns the
				// paths as a result and any other value opens the select screen. With role 0,
				// index 0 opens the write screen and any other value returns the result.
				index = preferences.getInt("index", 1);
				System.out.println("~~~~~mFromFlag~~~~~~~~~"+ mFromFlag +", "+AbaobaoApplication.get_role );
				if(Integer.valueOf(AbaobaoApplication.get_role)!=0){
					if(index == 1){
						preferences.edit().putInt("index", 1).commit();
						Intent intent = new Intent();
						Bundle bundle = new Bundle();
						bundle.putStringArrayList("selectedPictureList",
								mSelectedPictureList);
						intent.putExtras(bundle);
						setResult(RESULT_OK, intent);
					}else{
						preferences.edit().putInt("index", 1).commit();
						Intent intent = new Intent(this, GrowupSelectActivity.class);
						intent.putExtra("from_flag", 2);
						Bundle bundle = new Bundle();
						bundle.putStringArrayList("selectedPictureList",
								mSelectedPictureList);
						intent.putExtras(bundle);
						startActivity(intent);
					}
					
				}else{
					if(index == 0){
						preferences.edit().putInt("index", 1).commit();
						Intent intent = new Intent(this, GrowupWritemsgActivity.class);
						intent.putExtra("from_flag", 2);
						Bundle bundle = new Bundle();
						bundle.putStringArrayList("selectedPictureList",
								mSelectedPictureList);
						intent.putExtras(bundle);
						startActivity(intent);
					}else{
						preferences.edit().putInt("index", 1).commit();
						Intent intent = new Intent();
						Bundle bundle = new Bundle();
						bundle.putStringArrayList("selectedPictureList",
								mSelectedPictureList);
						intent.putExtras(bundle);
						setResult(RESULT_OK, intent);						
					}
					
				}
				finish();
			} else if (mFromFlag == 2) {
				showProgressDialog("提示信息","图片正在处理中...");
				// Earlier copies are cleared so a repeated confirm does not return stale paths.
				if (selectedSuitablePictureList!=null && selectedSuitablePictureList.size()>0) {
					selectedSuitablePictureList.clear();
				}
				
				// Scale and save the selected pictures off the UI thread
				new Thread(new Runnable(){
					@Override
					public void run() {
						Bitmap bitmap;
						Intent intent = new Intent();
						Bundle bundle = new Bundle();
						
						for (String path: mSelectedPictureList) {
							
							// A per-user preference, true by default, chooses 1600 or 1000 as the
							// bound passed to getSuitableBitmap.
							if (preferences.getBoolean("pic_quality"+AbaobaoApplication.uid, true)) {
								
								bitmap = ImageUtils.getSuitableBitmap(path, 1600);
								
							} else {
							
								bitmap = ImageUtils.getSuitableBitmap(path, 1000);
							}
						
							File f = new File(path);
							if(f.exists() && f.isFile()){
								// The copy's name drops the last four characters of the source
								// name, e.g. "a.jpg" becomes "a".
								String localPath = Utils.saveLocalPic("", 
										f.getName().substring(0,  f.getName().length()-4), 90, bitmap);
								selectedSuitablePictureList.add(localPath);
							}
							
							if(bitmap != null && !bitmap.isRecycled()){
								bitmap.isRecycled();
								bitmap = null;
							}
						}
						bundle.putStringArrayList("selectedPictureList",
								selectedSuitablePictureList);
						intent.putExtras(bundle);
						// The result is set on the worker thread; only closing the dialog and
						// finishing are posted to the UI thread.
						setResult(RESULT_OK, intent);
						runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								closeProgressDialog();
								finish();
							}
						});
					
					}}).start();
			}
		}
	}
	
	/**
	 * 显示系统加载提示对话框.
	 */
	public void showProgressDialog(final String title, final String msg) {
		// The first call builds an indeterminate, non-cancellable dialog with an empty title; the
		// title is applied only when an existing dialog is shown again.
		if (progressDialog == null) {
			progressDialog = ProgressDialog.show(CustomAlbumActivity.this, "", msg, true);
			progressDialog.setCancelable(false);
			progressDialog.setCanceledOnTouchOutside(false);
		} else if (!progressDialog.isShowing()) {
			progressDialog.setTitle(title);
			progressDialog.setMessage(msg);
			progressDialog.show();
		}
	}

	/**
	 * 关闭系统加载提示对话框.
	 */
	public void closeProgressDialog() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.cancel();
		}
	}
	
	@Override
	public void onBackPressed() {
		// While a scan runs, back cancels both tasks and hides the bar; it leaves the screen only
		// if the folder list is visible, otherwise it stays on the current view.
		if(mProgressBar.getVisibility()==View.VISIBLE)
		{
			if(mPictureListTask!=null)
				mPictureListTask.cancel(true);
			if(mPictureGridDataTask!=null)
				mPictureGridDataTask.cancel(true);
			
			mProgressBar.setVisibility(View.GONE);
			if(mListView.getVisibility() == View.VISIBLE){
				finish();
			}
			return;
		}
		if (mGridView.getVisibility() == View.VISIBLE) {
			mGridView.setVisibility(View.GONE);
			mListView.setVisibility(View.VISIBLE);
		} else {
			finish();
		}
	}

	@Override
	public void finish() {
		super.finish();
		// Also stops the image loader, so this runs on every path that closes the screen.
		ImageManager.from(this).stop();
	}

	class PictureGridDataTask extends AsyncTask<Void, Void, ArrayList<String>> {
		
		private String parentPath;
		
		public PictureGridDataTask(String parentPath){
			this.parentPath = parentPath;
		}

		@Override
		protected void onPreExecute() {
			mProgressBar.setVisibility(View.VISIBLE);

			super.onPreExecute();
		}

		@Override
		protected ArrayList<String> doInBackground(Void... arg0) {
			ArrayList<String> ret = new ArrayList<String>();
			scanPictureGrid(parentPath, ret);
			return ret;
		}

		@Override
		protected void onPostExecute(ArrayList<String> result) {
			// The result is dropped if the screen is closing, so views of a finishing activity are
			// not switched or refilled.
			if (CustomAlbumActivity.this == null || CustomAlbumActivity.this.isFinishing()) {
				return;
			}
			
			mListView.setVisibility(View.GONE);
			mGridView.setVisibility(View.VISIBLE);
			
			mProgressBar.setVisibility(View.GONE);
			mPictureList.clear();
			mPictureList.addAll(result);
			mGridImageAdapter.notifyDataSetChanged();
		}
	}

	class PictureListTask extends
			AsyncTask<Void, Void, ArrayList<HashMap<String, String>>> {

		@Override
		protected void onPreExecute() {
			mProgressBar.setVisibility(View.VISIBLE);

			super.onPreExecute();
		}

		@Override
		protected ArrayList<HashMap<String, String>> doInBackground(
				Void... arg0) {
			ArrayList<String> files = new ArrayList<String>();
			ArrayList<HashMap<String, String>> ret = new ArrayList<HashMap<String, String>>();
			// Scan errors are swallowed, so a failure shows whatever folders were collected before
			// it, possibly none.
			try {
				scanDirectory(null, files, ret);
			} catch (Exception e) {
			}
			return ret;
		}

		@Override
		protected void onPostExecute(ArrayList<HashMap<String, String>> result) {
			if (CustomAlbumActivity.this == null || CustomAlbumActivity.this.isFinishing()) {
				return;
			}
			
			mGridView.setVisibility(View.GONE);
			mListView.setVisibility(View.VISIBLE);
			
			mProgressBar.setVisibility(View.GONE);
			mDataList.clear();
			mDataList.addAll(result);
			// The adapter gets the result list itself, while mDataList holds a copy used for click
			// lookups.
			mListImageAdapter.setDataSet(result);
			mListImageAdapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		System.gc();
	}

}
