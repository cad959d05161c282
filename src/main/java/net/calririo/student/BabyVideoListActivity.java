/*
 * Shows a list of baby videos, either fetched from the server in pages or read from files in a
 * local download folder, depending on whether the "type" extra is "local". In server mode,
 * getVideoList posts cid, page and a limit of 20, parses the "query" array with Gson, and either
 * replaces the adapter's data (pull-down) or appends to it (pull-up); nowPage is shared by both
 * pull handlers and the failure callback. In local mode, getLoadVideo scans the folder, builds a
 * thumbnail for each file and replaces the adapter's data; it runs again after each delete. The
 * isLocal flag set in onCreate is read by the adapter and the click handler. Row clicks play the
 * video, and the row's icon either downloads (server) or deletes (local).
 */
package net.calririo.student;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.net.tsz.afinal.FinalActivity;
import com.net.tsz.afinal.annotation.view.ViewInject;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.calririo.adapter.AbsViewHolderAdapter;
import net.calririo.entities.BabyVideoList;
import net.calririo.http.HttpConstants;
import net.calririo.http.HttpHelper;
import net.calririo.utils.FileManager;
import net.calririo.utils.Utils;
import net.calririo.view.utils.DoubleButtonDialog;

import org.apache.http.Header;
import org.json.JSONObject;

public class BabyVideoListActivity extends BaseActivity implements
		PullToRefreshBase.OnRefreshListener2<ListView>, AdapterView.OnItemClickListener {
	@ViewInject(id = R.id.baby_video_list_title)
	TextView mTitle;
	@ViewInject(id = R.id.baby_vodeo_list)
	PullToRefreshListView mPullToRefreshlistView;
	@ViewInject(id = R.id.empty_relat)
	RelativeLayout mEmptyRelat;
	@ViewInject(id = R.id.baby_video_list_back, click = "onClick")
	ImageView mBack;
	/**
	 * Page number of the last requested server page, starting at 1: pull-down resets it to 1,
	 * pull-up increments it, and a failed pull-up decrements it.
	 */
	private int nowPage = 1;
	private BabyVideoListAdapter mAdapter;
	/**
	 * True only when the "type" extra is exactly "local"; a null or other type selects server
	 * mode.
	 */
	private boolean isLocal = false;
	/**
	 * Each successful response replaces this with just the latest page; the accumulated rows live
	 * in the adapter.
	 */
	private List<BabyVideoList> mBabyVideoList = new ArrayList<BabyVideoList>();
	private String type;
	private int cid;
	private String title;
	DoubleButtonDialog mDoubleDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_baby_videolist);
		FinalActivity.initInjectedView(this);
		// Falls back to 0 when the extra is missing.
		cid = getIntent().getIntExtra("cid", 0);
		type = getIntent().getStringExtra("type");
		title = getIntent().getStringExtra("title");
		mTitle.setText(title);
		Init();
		if ("local".equals(type)) {
			isLocal = true;
			// Pulling is off in local mode because the whole folder is read at once.
			mPullToRefreshlistView.setMode(PullToRefreshBase.Mode.DISABLED);
			getLoadVideo();
		} else {
			isLocal = false;
			mPullToRefreshlistView.setMode(PullToRefreshBase.Mode.BOTH);
			getVideoList(1, true);
		}
	}

	private void Init() {
		mAdapter = new BabyVideoListAdapter(this, R.layout.item_baby_video_list);
		mPullToRefreshlistView.setEmptyView(mEmptyRelat);
		mPullToRefreshlistView.setAdapter(mAdapter);
		mPullToRefreshlistView.setOnRefreshListener(this);
		mPullToRefreshlistView.setOnItemClickListener(this);
	}

	/**
	 * Requests one page; isRefersh true means the page replaces the adapter's rows, false means it
	 * is appended.
	 */
	private void getVideoList(int page, final boolean isRefersh) {
		this.showLoadingDialog("");
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.put("Token", AbaobaoApplication.token);
		params.put("cid", cid);
		params.put("page", page);
		params.put("limit", 20);
		RequestParams params2 = HttpHelper.addCommParams(
				HttpConstants.GET_BABY_VIDEO_LIST, params);
		client.post(HttpConstants.GET_API + HttpConstants.GET_BABY_VIDEO_LIST,
				params2, new TextHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String responseString) {
						dismissLoadingDialog();
						// The pull indicator is released on both success and failure so the list
						// can be pulled again.
						mPullToRefreshlistView.onRefreshComplete();
						System.out.println("response==" + responseString);
						try {
							JSONObject object = new JSONObject(responseString);
							// A result of 0 is treated as success; any other value shows the
							// server's "message" text instead.
							if (object.getInt("result") == 0) {
								Gson mGson = new Gson();
								mBabyVideoList = mGson.fromJson(object
										.getJSONArray("query").toString(),
										new TypeToken<List<BabyVideoList>>() {
										}.getType());
								if (isRefersh) {
									mAdapter.update(mBabyVideoList);
								} else {
									if (mBabyVideoList.size() == 0) {
										AbaobaoApplication
												.showShortToast(getString(R.string.there_is_no_data));
									}
									mAdapter.append(mBabyVideoList);
								}
							} else {
								AbaobaoApplication.showShortToast(object
										.getString("message").toString());
							}
						} catch (Exception e) {
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable error) {
						dismissLoadingDialog();
						mPullToRefreshlistView.onRefreshComplete();
						// Only a failed pull-up rolls back, so the next pull-up asks for the same
						// page: from page 2, a pull-up sets 3, a failure returns it to 2, and the
						// next pull-up tries 3 again.
						if (!isRefersh) {
							nowPage -= 1;
						}
					}
				});
	}

	public void onClick(View view) {
		if (view == mBack) {
			this.finish();
		}
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		nowPage = 1;
		getVideoList(nowPage, true);
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// nowPage is bumped before the request; it is rolled back when the request fails, but not
		// on an empty page.
		nowPage += 1;
		getVideoList(nowPage, false);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		String url;
		if (isLocal) {
			// The list reports positions one past the adapter index, because the pull-to-refresh
			// header takes position 0, so position - 1 selects the row's item.
			url = "file:///"
					+ mAdapter.getData().get(position - 1).getPath();
		} else {
			if (mAdapter.getData().get(position - 1).getPlayurl() == null
					|| "".equals(mAdapter.getData().get(position - 1)
							.getPlayurl())) {
				AbaobaoApplication.showShortToast("视频不存在");
				// An empty or missing play URL plays nothing: after the toast, the click is ignored.
				return;
			} else {
				url = mAdapter.getData().get(position - 1).getPlayurl();
			}
		}
		toPlayVideo(url);
	}

	private void toPlayVideo(String url) {
		// With a player available on the device, the URI goes to the system as video/mp4.
		// Otherwise VitamioPlayActivity gets the URL with see_local_video set to true, even for
		// server URLs.
		if (Utils.isHaveLocalPlayVideo(this)) {
			Uri uri = Uri.parse(url);
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(uri, "video/mp4");
			startActivity(intent);
		} else {
			Intent intent = new Intent(BabyVideoListActivity.this,
					VitamioPlayActivity.class);
			intent.putExtra("url", url);
			intent.putExtra("see_local_video", true);
			startActivity(intent);
		}
	}

	/**
	 * Download folder on the SD card path; getLoadVideo lists it and creates it if it is missing.
	 */
	private String cur_path = FileManager.SDPATH + "/download/";// 本地下载目录
	private List<BabyVideoList> listPictures = new ArrayList<BabyVideoList>();

	/**
	 * Every entry in the folder becomes a row, with no filter on extension or subfolders, and
	 * thumbnails are built one by one on the calling thread.
	 */
	private void getLoadVideo() {
		////////// 读取本地视频//////////
		File file = new File(cur_path);
		if (!file.exists()) {
			file.mkdirs();
		}
		File[] allFiles = file.listFiles();
		listPictures = new ArrayList<BabyVideoList>();
		// listFiles gives null when the path is not a readable directory; the empty list then
		// clears the adapter.
		if (allFiles != null) {
			for (int i = 0; i < allFiles.length; i++) {
				BabyVideoList mVideo = new BabyVideoList();
				Bitmap bitmap = getVideoThumbnail(allFiles[i].getPath(), 200, 200,
						MediaStore.Images.Thumbnails.MICRO_KIND);
				mVideo.setBitmap(bitmap);
				mVideo.setPath(allFiles[i].getPath());
				mVideo.setName(allFiles[i].getName());
				listPictures.add(mVideo);
			}
		}
		mAdapter.update(listPictures);
	}

	/**
	 * Returns the text between the last '/' and the last '.', e.g. "/sd/download/clip.mp4" gives
	 * "clip", or null when either character is absent.
	 */
	public String getFileName(String pathandname) {

		int start = pathandname.lastIndexOf("/");
		int end = pathandname.lastIndexOf(".");
		if (start != -1 && end != -1) {
			return pathandname.substring(start + 1, end);
		} else {
			return null;
		}

	}

	/**
	 * Builds a thumbnail from the video at the given kind; on success it is cropped and scaled to
	 * width by height and the source bitmap is recycled. If none can be made, the launcher icon is
	 * returned at its own size.
	 */
	private Bitmap getVideoThumbnail(String videoPath, int width, int height,
			int kind) {
		Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(videoPath, kind);
		if (bitmap != null) {
			System.out.println("w" + bitmap.getWidth());
			System.out.println("h" + bitmap.getHeight());
			bitmap = ThumbnailUtils.extractThumbnail(bitmap, width, height,
					ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
		} else {
			bitmap = BitmapFactory.decodeResource(getResources(),
					R.drawable.ic_launcher);
		}
		return bitmap;
	}

	/**
	 * Binds a row per BabyVideoList: local rows show the thumbnail and a delete icon, while server
	 * rows set only the name and a download icon.
	 */
	public class BabyVideoListAdapter extends
			AbsViewHolderAdapter<BabyVideoList> {
		public BabyVideoListAdapter(Context context, int layoutId) {
			super(context, layoutId);
		}

		@Override
		protected void bindData(int position, final BabyVideoList itemData) {
			ImageView mImg = (ImageView) getViewFromHolder(R.id.item_left_image);
			TextView mTxt = (TextView) getViewFromHolder(R.id.item_left_txt);
			ImageView mDownload = (ImageView) getViewFromHolder(R.id.item_left_dowload_img);
			if (isLocal) {
				mImg.setImageBitmap(itemData.getBitmap());
				mTxt.setText(itemData.getName());
				mDownload.setImageResource(R.drawable.icon_delete);
			} else {
				mTxt.setText(itemData.getName());
				mDownload.setImageResource(R.drawable.icon_dowload);
			}
			// The listener captures this row's itemData, so the icon acts on that item. A download
			// starts only when the SD card is present; otherwise the click does nothing.
			mDownload.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (isLocal) {
						showDeleteDialog(itemData.getPath());
					} else {
						if (FileManager.checkSDCardExist()) {
							Intent intent = new Intent(BabyVideoListActivity.this, BabyVideoDownloadActivity.class);
							Bundle bundle = new Bundle();
							bundle.putSerializable("babyVideo", itemData);
							intent.putExtras(bundle);
							startActivity(intent);
						}
					}
				}
			});
		}
	}

	/**
	 * Any earlier dialog is dismissed first so mDoubleDialog holds at most one. Confirming deletes
	 * the file if it exists, or shows a toast if not, and then rescans the folder either way.
	 */
	protected void showDeleteDialog(final String filePath) {
		dismissDeleteDialog();
		mDoubleDialog = new DoubleButtonDialog(BabyVideoListActivity.this);
		mDoubleDialog.showDialog(getString(R.string.delete_baby_video),
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (FileManager.isFileExist(filePath)) {
							FileManager.deleteGeneratedFile(filePath);
						} else {
							AbaobaoApplication.showShortToast("没找到文件");
						}
						getLoadVideo();
					}
				});
	}

	/**
	 * The reference is cleared even when the dialog was not showing.
	 */
	private void dismissDeleteDialog() {
		if (mDoubleDialog != null && mDoubleDialog.isShowing()) {
			mDoubleDialog.dismiss();
		}
		mDoubleDialog = null;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dismissed here so the dialog does not outlive the activity's window.
		dismissDeleteDialog();
	}
}
