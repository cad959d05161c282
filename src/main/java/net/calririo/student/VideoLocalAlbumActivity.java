/*
 * Lists short local videos from the media store so the user can pick one and return it to the
 * caller. After views are bound, initViewsValue shows the progress bar and, when
 * FileManager.checkSDCardExist() is true, starts a worker thread. That thread queries video rows
 * sorted by title, keeps qualifying ones in entityList and posts one outcome code to handler. On
 * the main thread, handler hides the progress bar and either binds the list adapter (4) or shows
 * the empty view with a toast (-3 no data, -4 failure).
 */
package net.calririo.student;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore.Video.Media;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.calririo.adapter.VideoAlbumListViewAdapter;
import net.calririo.entities.VideoAttachoEntity;
import net.calririo.utils.FileManager;
import net.calririo.utils.Utils;

public class VideoLocalAlbumActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {

	private static final String TAG = GrowupActivity.class.getSimpleName();
	private static final String ROOT_PATH = Environment.getExternalStorageDirectory().getPath() + File.separator;

	private TextView tvTitle;
	private ImageView ivBack;
	private ListView mListView;
	private Button mBtnConfirm;
	private TextView mTvEmptyData;


	public static final int MAX_COUNT = 10;
	private ProgressBar progressbar;
	private VideoAlbumListViewAdapter mListImageAdapter;
	/**
	 * Filled only by the worker thread before it posts code 4; the adapter and onItemClick both
	 * index this same list, so a row position maps straight to an entry.
	 */
	List<VideoAttachoEntity> entityList = new ArrayList<VideoAttachoEntity>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_video_album);
		// initFindViews must run first, since initViewsValue and initViewsEvent use the views it
		// binds.
		initFindViews();
		initViewsValue();
		initViewsEvent();
	}

	public void initFindViews() {
		ivBack = (ImageView) findViewById(R.id.ivBack);
		mBtnConfirm = (Button) findViewById(R.id.btn_album_select);
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		mListView = (ListView) findViewById(R.id.album_listview);
		progressbar = (ProgressBar) findViewById(R.id.progressbar);
		mTvEmptyData = (TextView) findViewById(R.id.tv_empty_data);
	}

	public void initViewsValue() {
		tvTitle.setText(getString(R.string.custom_video_title));
		progressbar.setVisibility(View.VISIBLE);

		if (!FileManager.checkSDCardExist()) {
			Toast.makeText(this, R.string.check_no_sdcard_please_enable_sdcard,
					Toast.LENGTH_LONG).show();
			// Ends the screen before any scan starts; no message reaches handler in this case.
			finish();
			return;
		}

		new Thread(new Runnable() {
			
			@Override
			public void run() {
				// Obtained outside try so the finally block always has a message to send, whatever
				// path the scan took.
				Message msgrtm = Message.obtain();
			try {		
				String [] projection={ 
						  Media.TITLE/**标题*/,
						  Media.DATA/**保存文件的路径和名称*/,
						  Media.DURATION/*播放的时间*/,
						  Media.MINI_THUMB_MAGIC
						  };  
				ContentResolver contentResolver=getContentResolver();  
				Cursor cursor=contentResolver.query(Media.EXTERNAL_CONTENT_URI,
						projection, null, null,Media.TITLE);
				// A null cursor or one with no rows is reported as -3, the same as a scan that
				// keeps nothing.
				if(cursor!=null&&cursor.getCount()>0){
					while(cursor.moveToNext()){
						Long time = cursor.getLong(cursor.getColumnIndexOrThrow(Media.DURATION));
						System.out.println("所扫描的文件为："+cursor.getString(cursor.getColumnIndex(Media.TITLE)));
					// Duration is in milliseconds and must lie strictly between 0 and 21000: 15000
					// passes, while 21000 and 0 are skipped.
					if(time>0&&time<21000){	
						VideoAttachoEntity attachoEntity = new VideoAttachoEntity();
						attachoEntity.video_name = cursor.getString(cursor.getColumnIndex(Media.TITLE));
						attachoEntity.video_url =cursor.getString(cursor.getColumnIndex(Media.DATA));
						attachoEntity.video_pic = cursor.getString(cursor.getColumnIndex(Media.MINI_THUMB_MAGIC));
						// Integer division truncates to whole seconds, e.g. 20500 becomes "20".
						attachoEntity.video_length = (time/1000)+"";
						if (!Utils.isEmptyString(attachoEntity.video_url)){
							// The extension test lowercases the path first, so "CLIP.MP4" matches.
							if(attachoEntity.video_url.toLowerCase().endsWith(".mp4")||
									attachoEntity.video_url.toLowerCase().endsWith(".3gp")||
									attachoEntity.video_url.toLowerCase().endsWith(".flv")){
								if (Utils.isEmptyString(attachoEntity.video_name)){
									// Falls back to the file name without its extension, e.g.
									// "/sdcard/DCIM/clip.mp4" gives "clip"; the extension check
									// above ensures the last dot sits after the last slash.
									attachoEntity.video_name = attachoEntity.video_url.substring(
											attachoEntity.video_url.lastIndexOf("/") + 1, 
											attachoEntity.video_url.lastIndexOf("."));
								}
								File file = new File(attachoEntity.video_url);
								// File.length() is 0 for a missing or empty file, so such rows are
								// dropped.
								if(file!=null&&file.length()>0){
									entityList.add(attachoEntity);
								}

							}
						}

						}
					}
					cursor.close();
					if (entityList.size() > 0){
						msgrtm.what = 4;
					}else {
						msgrtm.what = -3;
					}
				}else{
					msgrtm.what = -3;
				}
					
			} catch (Exception e) {
				// Any failure while querying or filtering becomes -4; entries already added stay
				// in entityList.
				msgrtm.what = -4;
			}finally{
				// One message per scan reaches handler, which moves the result onto the main
				// thread.
				handler.sendMessage(msgrtm);
			}
				
			}
		}).start();

	}

	public void initViewsEvent() {
		ivBack.setOnClickListener(this);
		mListView.setOnItemClickListener(this);
		mListView.setFastScrollEnabled(true);
	}

	@Override
	public void finish() {
		super.finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Calls recycle() on each non-null entry of the videoimg array reached through a newly
		// constructed VideoAlbumListViewAdapter, then asks the VM for a garbage collection.
		VideoAlbumListViewAdapter list = new VideoAlbumListViewAdapter();
		if (list!=null&&list.videoimg!=null){
			int length = list.videoimg.length;
			for (int i = 0; i <length ; i++) {
				if(list.videoimg[i]!=null){
					list.videoimg[i].recycle();
				}
			}
		}
		System.gc();
	}
	
	/**
	 * Created as a field, so it binds to the looper of the thread constructing the activity, the
	 * main thread; handleMessage may therefore touch views.
	 */
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
				progressbar.setVisibility(View.GONE);
				switch (msg.what) {
					case 4:
						mTvEmptyData.setVisibility(View.GONE);
						mListImageAdapter = new VideoAlbumListViewAdapter(VideoLocalAlbumActivity.this, entityList);
						mListView.setAdapter(mListImageAdapter);
						break;
					case -3:
						mTvEmptyData.setVisibility(View.VISIBLE);
						Toast.makeText(VideoLocalAlbumActivity.this, getString(R.string.no_data),Toast.LENGTH_LONG).show();
						break;
					case -4:
						mTvEmptyData.setVisibility(View.VISIBLE);
						Toast.makeText(VideoLocalAlbumActivity.this, getString(R.string.operate_fail), Toast.LENGTH_LONG).show();
						break;
				}
			}
	};

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent();
		intent.putExtra("SEND_ATTACH_TYPE", 1);
		// The extras carry the chosen entry's path, length in seconds and size under fixed keys,
		// with attach type 1.
		intent.putExtra("THE_PATH_OF_ATTACH", entityList.get(position).video_url);
		intent.putExtra("THE_TIME_OF_ATTACH", entityList.get(position).video_length);
		intent.putExtra("THE_SIZE_OF_ATTACH", entityList.get(position).video_size);
		setResult(34, intent);
		finish();
	}

	@Override
	public void onClick(View v) {
		if (v.equals(ivBack)) {
			finish();
		}
	}
}
