/*
 * Shows one album's photos in a pull-to-refresh grid loaded page by page from the server. It also
 * lets the user add photos by camera or picker, delete or forward selected photos, and rename or
 * delete the album. getPhotoList fills photoList, and notifyDataSetChanged pushes it into the
 * adapter. New local photos are put at the front of photoList with uploadStatus 1 and handed to
 * the bound UploadPhotoService, whose local broadcasts later mark each entry uploaded or drop it.
 * Edit mode lasts from inEditMode to exitEditMode and changes what clicks do; needRefresh records
 * server-side changes so onDestroy can announce them.
 */
package net.calririo.student;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.text.InputFilter;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.GsonRequest;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.mobclick.android.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.calririo.adapter.AlbumPhotoAdapter;
import net.calririo.common.LoadingView;
import net.calririo.common.SquareLayout;
import net.calririo.entities.AlbumInfoEntity;
import net.calririo.entities.BaseEntity;
import net.calririo.entities.PhotoInfoEntity;
import net.calririo.entities.ReturnAlbumPhotoEntity;
import net.calririo.entities.ReturnGrowupSendEntity;
import net.calririo.http.HttpConstants;
import net.calririo.http.HttpHelper;
import net.calririo.service.UploadPhotoService;
import net.calririo.utils.DialogUtils;
import net.calririo.utils.FileManager;
import net.calririo.utils.ImageUtils;
import net.calririo.utils.NetWorkUtils;
import net.calririo.utils.Utils;

/**
 * One instance handles the header button clicks, grid item clicks and both refresh directions
 * itself; onClick tells the sources apart by comparing the clicked view with each field.
 */
public class AlbumPhotoTimelineActivity extends AlbumBaseActivity implements
		OnItemClickListener, OnClickListener, OnRefreshListener2<GridView>, OnItemLongClickListener {
	private static final String TAG = AlbumPhotoTimelineActivity.class.getSimpleName();
	/**
	 * Every request is queued under this tag so onDestroy can cancel all of them in one call.
	 */
	private static final String REQUEST_TAG = TAG;
	private ImageView ivBack, ivTakePhoto, ivDeletePhoto, ivSharePhoto, ivJiantou;
	private TextView tvTitle, tvTips, tvNumber, btnEdit, tvNodata, tvNodata2;
	private PullToRefreshGridView pullToRefreshGridView;
	private AlbumInfoEntity albumInfoEntity;
	private AlbumPhotoAdapter photoAdapter;
	private RelativeLayout rlBottom;
	/**
	 * Indexed like photoList by grid position. It is only non-null between inEditMode and
	 * exitEditMode, and its length is fixed when edit mode starts.
	 */
	private boolean[] photoSelected;
	/**
	 * The entities picked in edit mode, in click order; this is the list that deletion and
	 * forwarding read.
	 */
	private ArrayList<PhotoInfoEntity> selectPhotoList;
	private ProgressDialog progressDialog;
	private LoadingView loadingView;
	/**
	 * Passed to getPhotoList so its callbacks know whether to replace or append to photoList, and
	 * whether a failure must roll page back.
	 */
	private final int getFirst = 1, getMore = 2;
	/**
	 * Request code for the photo viewer; onActivityResult only acts on codes 0 and 1, so a result
	 * under this code does nothing after the RESULT_OK check.
	 */
	private final int shouldRefreshCode = 1000;
	/**
	 * Set after a successful rename, album deletion, photo deletion or finished upload; only
	 * onDestroy reads it.
	 */
	private boolean needRefresh = false;
	private boolean inEditMode = false;
	private Dialog editorDialog, cameraDialog;
	/**
	 * page is the last page requested; pageCount is sent as pcount and is also the threshold below
	 * which a page is treated as the last one.
	 */
	private int page = 1, pageCount = 30;
	private Dialog mInputDialog;
	Dialog delPhotodialog, deleteDialog;

	// camera
	String takePhotoLastPath;
	/**
	 * A new file is made for each capture; takePhotoLastPath keeps its path through saved state so
	 * onActivityResult can rebuild it.
	 */
	File imgOutPut;// 拍照的输出文件
	/**
	 * Passed into Utils.saveLocalPic and replaced by its return value, which becomes the url of
	 * the captured photo's entry.
	 */
	private String path_temp_img = "";
	private UploadPhotoService uploadPhotoService;
	private Bitmap attachedPic;
	private AlbumPhotoUploadReceiver albumPhotoUploadReceiver;
	/**
	 * Cleared on each picker or camera result and refilled newest-first; this same list object is
	 * what gets handed to the service.
	 */
	private ArrayList<PhotoInfoEntity> waitUploadList = new ArrayList<PhotoInfoEntity>();// 待上传的照片
	private ArrayList<PhotoInfoEntity> photoList = new ArrayList<PhotoInfoEntity>();
	/**
	 * True from the moment a non-empty batch is queued until an upload broadcast reports
	 * queue_size 0. While true it blocks finishing, both refresh directions and new captures.
	 */
	private boolean hasUploadTask = false;
	/**
	 * Set when a batch is ready but no service reference exists yet, so onServiceConnected sends
	 * waitUploadList once the binding arrives.
	 */
	private boolean pendingUpload = false;
	/**
	 * Only its size is read here, as the count of already-selected pictures passed to the picker.
	 */
	private ArrayList<String> mSelectedPictureList = new ArrayList<String>();

	// modify album
	PopupWindow popupWindow;
	private AlbumModifyBroadcast albumModifyBroadcast;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_albumphoto_timeline);
		initFindViews();
		initViewsEvent();
		initViewsValue();
		onRefresh();
		// The loading state stays until the first response or error calls setLoadingSuccess.
		loadingView.setLoadingGoing();
		// UploadPhotoService
		albumPhotoUploadReceiver = new AlbumPhotoUploadReceiver();
		// Receives one broadcast per photo from UploadPhotoService; AlbumPhotoUploadReceiver
		// applies it to photoList.
		IntentFilter updatePhotoServices = new IntentFilter("net.abaobao.intent.action.albumphoto.refreshuploadstatus");
		LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(albumPhotoUploadReceiver,
				updatePhotoServices);
		// modify album
		albumModifyBroadcast = new AlbumModifyBroadcast();
		// This is the same action onDestroy sends when needRefresh is set; the receiver reads its
		// result and data extras.
		IntentFilter intentFilter = new IntentFilter("net.abaobao.intent.aciton.modify.album");
		LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(albumModifyBroadcast, intentFilter);
		// Binding here, before any photo is picked, gives the connection time to arrive before the
		// first upload batch.
		doBindService();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);// umeng
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);// umeng
	}

	/**
	 * Every later init method dereferences these fields, so this has to run first.
	 */
	public void initFindViews() {
		ivBack = (ImageView) findViewById(R.id.ivBack);
		ivTakePhoto = (ImageView) findViewById(R.id.iv_takephoto);
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTips = (TextView) findViewById(R.id.tv_tips);
		tvNumber = (TextView) findViewById(R.id.tv_number);
		pullToRefreshGridView = (PullToRefreshGridView) findViewById(R.id.pull_to_refresh_gridview);
		rlBottom = (RelativeLayout) findViewById(R.id.rl_bottom);
		ivDeletePhoto = (ImageView) findViewById(R.id.iv_delete_photo);
		ivSharePhoto = (ImageView) findViewById(R.id.iv_share);
		loadingView = (LoadingView) findViewById(R.id.loadingview);
		tvNodata = (TextView) findViewById(R.id.tv_nodata);
		tvNodata2 = (TextView) findViewById(R.id.tv_nodata_2);
		btnEdit = (TextView) findViewById(R.id.tvEdit);
		ivJiantou = (ImageView) findViewById(R.id.iv_jiantou);
	}

	/**
	 * When get_role is "0", capture, the bottom bar and the edit button are hidden; getPhotoList
	 * may show the edit button again once photos exist. The title and creator line come from the
	 * serialized "entity" extra, and an empty cdate falls back to the unknown-date text.
	 */
	public void initViewsValue() {
		if (AbaobaoApplication.get_role.equals("0")) {
			ivTakePhoto.setVisibility(View.GONE);
			rlBottom.setVisibility(View.GONE);
			btnEdit.setVisibility(View.GONE);
		}
		albumInfoEntity = (AlbumInfoEntity) getIntent().getSerializableExtra("entity");
		try {
			if (albumInfoEntity != null) {
				tvTitle.setText(albumInfoEntity.name);
				tvTips.setText(albumInfoEntity.uname
						+ "[老师] 创建于"
						+ (Utils.isEmptyString(albumInfoEntity.cdate) ? "未知日期" : Utils
								.getDateFormatString(albumInfoEntity.cdate)));
			}
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
		// Mode.BOTH enables pull-down, which reloads page 1, and pull-up, which loads the next
		// page; a short page later narrows this.
		pullToRefreshGridView.getRefreshableView().setSelection(0);
		pullToRefreshGridView.setMode(Mode.BOTH);
	}

	public void initViewsEvent() {
		ivBack.setOnClickListener(this);
		ivTakePhoto.setOnClickListener(this);
		ivDeletePhoto.setOnClickListener(this);
		ivSharePhoto.setOnClickListener(this);
		btnEdit.setOnClickListener(this);
		pullToRefreshGridView.getRefreshableView().setOnItemClickListener(this);
		pullToRefreshGridView.setOnRefreshListener(this);
		pullToRefreshGridView.getRefreshableView().setOnScrollListener(pauseOnScrollListener);
	}

	/**
	 * BIND_AUTO_CREATE starts the service if needed; the binder arrives later through
	 * serviceConnection, not during this call.
	 */
	public void doBindService() {
		bindService(new Intent(this, UploadPhotoService.class), serviceConnection, Context.BIND_AUTO_CREATE);
	}

	public void doUnbindService() {
		if (serviceConnection != null) {
			unbindService(serviceConnection);
		}
	}

	/**
	 * Stores the service taken from the binder and flushes any batch that was waiting for the
	 * connection.
	 */
	private ServiceConnection serviceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			uploadPhotoService = ((UploadPhotoService.MyBinder) service).getService();
			// The flag is cleared before put so that a later reconnect does not resend the same
			// batch.
			if (pendingUpload) {
				pendingUpload = false;
				uploadPhotoService.put(waitUploadList);
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			// Clearing the reference makes the next camera or picker result rebind instead of
			// using a dead service.
			uploadPhotoService = null;
		}
	};

	@Override
	public void onItemClick(AdapterView<?> a, View itemView, int pos, long id) {
		if (inEditMode) {// 在编辑模式下，不能选中未上传成功的照片
			if (((PhotoInfoEntity) a.getAdapter().getItem(pos)).uploadStatus != 0) {
				return;
			}
			// The tapped cell is the adapter's SquareLayout, and the selected state is mirrored
			// onto its children at index 1 and 2.
			SquareLayout itemlayout = (SquareLayout) itemView;
			// 一次最多只能选九张照片
			if (AbaobaoApplication.get_role.equals("0") && !photoSelected[pos] && selectPhotoList.size() >= 9) {
				show_prompt("一次最多只能选择9张照片");
				return;
			}
			// The flag is flipped first, so the branch below reflects the new state.
			photoSelected[pos] = !photoSelected[pos];
			try {
				if (photoSelected[pos]) {
					selectPhotoList.add((PhotoInfoEntity) a.getAdapter().getItem(pos));
					itemlayout.getChildAt(1).setSelected(true);
					itemlayout.getChildAt(2).setSelected(true);
				} else {
					selectPhotoList.remove((PhotoInfoEntity) a.getAdapter().getItem(pos));
					itemlayout.getChildAt(1).setSelected(false);
					itemlayout.getChildAt(2).setSelected(false);
				}
			} catch (NullPointerException e) {
				e.printStackTrace();
			}
			// Delete and share are enabled only while at least one photo is selected.
			if (selectPhotoList.size() > 0) {
				ivDeletePhoto.setEnabled(true);
				ivSharePhoto.setEnabled(true);
			} else {
				ivDeletePhoto.setEnabled(false);
				ivSharePhoto.setEnabled(false);
			}
		} else {
			// The viewer gets the whole list, the tapped position, the current page and the album
			// id, and returns under shouldRefreshCode.
			Intent intent = new Intent(this, AlbumPhotoViewActivity.class);
			intent.putExtra("photolist", photoList);
			intent.putExtra("position", pos);
			intent.putExtra("page", page);
			intent.putExtra("aid", albumInfoEntity.id);
			startActivityForResult(intent, shouldRefreshCode);
		}
	}

	@Override
	public void onClick(View v) {
		if (v.equals(ivBack)) {
			// In edit mode the header back button only leaves edit mode. Outside it, the button
			// silently does nothing while an upload runs, whereas the hardware back key shows a
			// prompt.
			if (inEditMode) {
				exitEditMode();
			} else {
				if (hasUploadTask) {// 上传图片任务还在进行中
					return;
				}
				finish();
			}
		} else if (v.equals(btnEdit)) {
			if (inEditMode) {
				exitEditMode();
			} else {
				// When get_role is "0", selection starts directly; other roles get the menu with
				// rename, batch and delete.
				if (AbaobaoApplication.get_role.equals("0")) {
					inEditMode();
				} else
					showEditorMenuDialog();
			}
		} else if (v.equals(ivTakePhoto)) {
			// A new capture is refused during an upload, because the next camera or picker result
			// clears waitUploadList.
			if (hasUploadTask) {
				show_prompt(getString(R.string.wait_until_pic_upload_complete));
				return;
			}
			showCameraMenuDialog();
		} else if (v.equals(ivDeletePhoto)) {
			showDeletePhotosDialog();
		} else if (v.equals(ivSharePhoto)) {
			showSendGrowupInputDialog();
		}
	}

	/**
	 * Any previous menu is dismissed before it is replaced, so only one is shown. The width is set
	 * after show(), when the window exists, to the full display width on a transparent background.
	 * The batch entry is hidden when photoList is empty, since there would be nothing to select.
	 */
	public void showEditorMenuDialog() {
		if (editorDialog != null) {
			editorDialog.dismiss();
		}
		editorDialog = new Dialog(this);
		editorDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		editorDialog.show();
		WindowManager.LayoutParams params = editorDialog.getWindow().getAttributes();
		params.width = getWindowManager().getDefaultDisplay().getWidth();
		editorDialog.getWindow().setAttributes(params);
		editorDialog.setContentView(R.layout.dialog_menu_editor_operate);
		editorDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));
		editorDialog.setCanceledOnTouchOutside(false);
		TextView tvModifyRemark = (TextView) editorDialog.findViewById(R.id.tvModifyAlbumName);
		TextView tvBatchOperate = (TextView) editorDialog.findViewById(R.id.tvBatchOperate);
		TextView tvDeleteAlbum = (TextView) editorDialog.findViewById(R.id.tvDeleteAlbum);
		TextView tvCancel = (TextView) editorDialog.findViewById(R.id.tvCancel);
		if (photoList != null && photoList.size() > 0) {
			tvBatchOperate.setVisibility(View.VISIBLE);
		} else {
			tvBatchOperate.setVisibility(View.GONE);
		}
		tvModifyRemark.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showModifyAlbumNameInputDialog();
				editorDialog.dismiss();
			}
		});
		tvBatchOperate.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				inEditMode();
				editorDialog.dismiss();
			}
		});
		tvDeleteAlbum.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showDeleteAlbumDialog();
				editorDialog.dismiss();
			}
		});
		tvCancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				editorDialog.dismiss();
			}
		});
	}

	/**
	 * Uses the same full-width dialog pattern but can be cancelled by touching outside. One entry
	 * leads to getPicFromCapture (request 1), the other to getPicFromContent (request 0).
	 */
	private void showCameraMenuDialog() {
		if (cameraDialog != null) {
			cameraDialog.cancel();
		}
		cameraDialog = new Dialog(this);
		cameraDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		cameraDialog.show();
		WindowManager.LayoutParams layoutParams = cameraDialog.getWindow().getAttributes();
		layoutParams.width = getWindowManager().getDefaultDisplay().getWidth();
		cameraDialog.getWindow().setAttributes(layoutParams);
		cameraDialog.setContentView(R.layout.dialog_menu_camera_operate);
		cameraDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));
		cameraDialog.setCanceledOnTouchOutside(true);
		TextView tvCancel1 = (TextView) cameraDialog.findViewById(R.id.tvTakePhoto);
		TextView tvCancel2 = (TextView) cameraDialog.findViewById(R.id.tvTakePicture);
		tvCancel1.setOnClickListener(new OnClickListener() { // 拍照
			@Override
			public void onClick(View v) {
				getPicFromCapture();
				cameraDialog.dismiss();
			}
		});
		tvCancel2.setOnClickListener(new OnClickListener() { // 相册
			@Override
			public void onClick(View v) {
				getPicFromContent();
				cameraDialog.dismiss();
			}
		});
	}

	/**
	 * Needs external storage. The output file gets a generated name in SDPATH_IMAGE, and its path
	 * is saved in takePhotoLastPath so onActivityResult can recreate imgOutPut if the field is
	 * lost.
	 */
	private void getPicFromCapture() {
		if (FileManager.checkSDCardExist()) {
			imgOutPut = new File(FileManager.SDPATH_IMAGE, Utils.getPhotoFileName());
			takePhotoLastPath = imgOutPut.getAbsolutePath();
			Intent intent = Utils.getPicFromCapture(AlbumPhotoTimelineActivity.this, imgOutPut);
			startActivityForResult(intent, 1);
		} else {
			Toast.makeText(AlbumPhotoTimelineActivity.this, getResources().getString(R.string.no_sd_card),
					Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Request code 0; onActivityResult reads the chosen paths back from the "selectedPictureList"
	 * extra.
	 */
	private void getPicFromContent() {
		if (FileManager.checkSDCardExist()) {
			int count = mSelectedPictureList == null ? 0 : mSelectedPictureList.size();
			Intent intent = new Intent(this, CustomAlbumActivity.class);
			intent.putExtra("album_from_flag", 2);
			intent.putExtra("picture_selected_count", count);
			startActivityForResult(intent, 0);
		} else {
			Toast.makeText(getApplicationContext(), R.string.no_sd_card, Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Reloads from page 1 and replaces the list, but unlike onPullDownToRefresh it leaves the
	 * refresh mode as it is.
	 */
	public void onRefresh() {
		page = 1;
		getPhotoList(page, pageCount, getFirst);
	}

	/**
	 * currentPage is sent as given, while the page field is rolled back separately. For getMore
	 * the caller has already incremented page, so each failure path (offline, non-zero result,
	 * network error) decrements it. For example, page 2 is loaded, a pull-up sets 3, the request
	 * fails, page returns to 2, and the next pull-up asks for 3 again.
	 */
	public void getPhotoList(final int currentPage, int _pcount, final int flat) {
		if (!NetWorkUtils.isNetConnect(getApplicationContext())) {
			if (flat == getMore) {
				page--;
			}
			show_prompt(getString(R.string.common_connect_fail));
			loadingView.setLoadingSuccess();
			pullToRefreshGridView.onRefreshComplete();
			return;
		}
		Map<String, String> params = new HashMap<String, String>();
		params.put("Token", AbaobaoApplication.token);
		params.put("aid", albumInfoEntity.id);
		params.put("page", "" + currentPage);
		params.put("pcount", "" + _pcount);
		params = HttpHelper.addCommParams(HttpConstants.URL_ALBUM_GETPHOTOS_POST, params);
		GsonRequest<ReturnAlbumPhotoEntity> request = new GsonRequest<ReturnAlbumPhotoEntity>(
				getApiURL(HttpConstants.URL_ALBUM_GETPHOTOS_POST), ReturnAlbumPhotoEntity.class,
				new Listener<ReturnAlbumPhotoEntity>() {
					@Override
					public void onResponse(ReturnAlbumPhotoEntity result) {
						// The refresh animation and the loading view end whatever the result is.
						pullToRefreshGridView.onRefreshComplete();
						loadingView.setLoadingSuccess();
						if (result.result == 0) {
							if (result.photolist != null) {
								// A short page is taken as the end of the data and disables
								// pull-up until a pull-down restores BOTH. For example, with
								// pageCount 30 a reply of 12 photos turns pull-up off.
								if (result.photolist.size() < pageCount) {
									pullToRefreshGridView.setMode(Mode.PULL_FROM_START);
								}
								if (flat == getFirst) {
									saveCurrentRefreshDate(TAG);
									// The first page replaces photoList with the server's list
									// object, including any entries that were there before.
									photoList = result.photolist;
									// When get_role is "0", the edit button is visible only while
									// there are photos to select.
									if (AbaobaoApplication.get_role.equals("0")) {
										if (photoList.size() > 0) {
											btnEdit.setVisibility(View.VISIBLE);
										} else {
											btnEdit.setVisibility(View.GONE);
										}
									}
								} else {
									photoList.addAll(result.photolist);
								}
								notifyDataSetChanged(photoList);
							}
						} else {
							// A non-zero result on a first load leaves the current list untouched;
							// only paging rolls back.
							if (flat == getMore) {
								page--;
							}
						}
					}
				}, new ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError arg0) {
						if (flat == getMore) {
							page--;
						}
						loadingView.setLoadingSuccess();
						pullToRefreshGridView.onRefreshComplete();
					}
				}, params);
		AbaobaoApplication.getInstance().addToRequestQueue(request, REQUEST_TAG);
	}

	/**
	 * The caller shows the progress dialog first, and every exit path closes it. On success the
	 * title and the entity's name are updated locally, so no reload is needed.
	 */
	public void modifyAlbumName(String albumId, final String newName) {
		if (!NetWorkUtils.isNetConnect(getApplicationContext())) {
			show_prompt(getString(R.string.common_connect_fail));
			closeProgressDialog();
			return;
		}
		if (albumInfoEntity == null) {
			closeProgressDialog();
			return;
		}
		Map<String, String> params = getTokenParams();
		params.put("aid", albumId);
		params.put("aname", newName);
		params = HttpHelper.addCommParams(HttpConstants.URL_ALBUM_MODIFYALBUM_POST, params);
		GsonRequest<BaseEntity> request = new GsonRequest<BaseEntity>(
				getApiURL(HttpConstants.URL_ALBUM_MODIFYALBUM_POST), BaseEntity.class, new Listener<BaseEntity>() {
					@Override
					public void onResponse(BaseEntity result) {
						closeProgressDialog();
						if (result.result == 0) {
							tvTitle.setText(newName);
							albumInfoEntity.name = newName;
							needRefresh = true;
						} else {
							show_prompt(getString(R.string.modify_albumname_fail));
						}
					}
				}, new ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError arg0) {
						closeProgressDialog();
						show_prompt(getString(R.string.modify_albumname_fail));
					}
				}, params);
		AbaobaoApplication.getInstance().addToRequestQueue(request, REQUEST_TAG);
	}

	/**
	 * An empty id stops with a prompt. On success the activity finishes, and because needRefresh
	 * is set, onDestroy broadcasts the change.
	 */
	public void deleteAlbum(final String albumId) {
		if (!NetWorkUtils.isNetConnect(getApplicationContext())) {
			show_prompt(getString(R.string.common_connect_fail));
			closeProgressDialog();
			return;
		}
		if (Utils.isEmptyString(albumId)) {
			show_prompt("获取不到相册id，删除失败，请重新打开该页面");
			closeProgressDialog();
			return;
		}
		Map<String, String> params = getTokenParams();
		params.put("aid", albumId);
		params = HttpHelper.addCommParams(HttpConstants.URL_ALBUM_DELAlbum_POST, params);
		GsonRequest<BaseEntity> request = new GsonRequest<BaseEntity>(
				getApiURL(HttpConstants.URL_ALBUM_DELAlbum_POST), BaseEntity.class, new Listener<BaseEntity>() {
					@Override
					public void onResponse(BaseEntity result) {
						closeProgressDialog();
						if (result.result == 0) {
							needRefresh = true;
							finish();
						} else {
							show_prompt(getString(R.string.delete_album_fail));
						}
					}
				}, new ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError arg0) {
						closeProgressDialog();
						show_prompt(getString(R.string.delete_album_fail));
					}
				}, params);
		AbaobaoApplication.getInstance().addToRequestQueue(request, REQUEST_TAG);
	}

	/**
	 * Ids are joined with commas, e.g. photos 11 and 12 give "11,12". A null or empty list only
	 * closes the progress dialog.
	 */
	public void deletePhotos(final ArrayList<PhotoInfoEntity> list) {
		if (!NetWorkUtils.isNetConnect(getApplicationContext())) {
			show_prompt(getString(R.string.common_connect_fail));
			closeProgressDialog();
			return;
		}
		String ids = "";
		if (list != null && list.size() > 0) {
			Map<String, String> params = getTokenParams();
			params.put("aid", albumInfoEntity.id);
			for (PhotoInfoEntity item : list) {
				ids += item.id + ",";
			}
			// The list is non-empty here, so ids ends with a comma and cutting one character is
			// always in range.
			ids = ids.substring(0, ids.length() - 1);
			params.put("ids", ids);
			params = HttpHelper.addCommParams(HttpConstants.URL_ALBUM_DELPHOTOS_POST, params);
			GsonRequest<BaseEntity> request = new GsonRequest<BaseEntity>(
					getApiURL(HttpConstants.URL_ALBUM_DELPHOTOS_POST), BaseEntity.class, new Listener<BaseEntity>() {
						@Override
						public void onResponse(BaseEntity result) {
							closeProgressDialog();
							if (result.result == 0) {
								needRefresh = true;
								// When called from showDeletePhotosDialog, list is selectPhotoList
								// itself. removeAll must therefore run before clear(); in the
								// opposite order nothing would be removed from photoList.
								photoList.removeAll(list);
								selectPhotoList.clear();
								// exitEditMode re-renders the grid with the shortened list.
								exitEditMode();
							} else {
								show_prompt(getString(R.string.delete_photo_fail));
							}
						}
					}, new ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError arg0) {
							closeProgressDialog();
							show_prompt(getString(R.string.delete_photo_fail));
						}
					}, params);
			AbaobaoApplication.getInstance().addToRequestQueue(request, REQUEST_TAG);
		} else {
			closeProgressDialog();
		}
	}

	/**
	 * The list argument is only checked for emptiness, and a null list skips that check; the photo
	 * urls sent are taken from the selectPhotoList field. utype, type and pid are fixed, ptype
	 * comes from preferences with default 1, and content is sent only when non-empty.
	 */
	public void sendGrowupRecoder(String content, ArrayList<PhotoInfoEntity> list) {
		if (!NetWorkUtils.isNetConnect(getApplicationContext())) {
			show_prompt(getString(R.string.common_connect_fail));
			closeProgressDialog();
			return;
		}
		if (list != null && list.size() <= 0) {
			show_prompt("请选择要转发的图片！");
			closeProgressDialog();
			return;
		}
		Map<String, String> params = getTokenParams();
		params.put("utype", "1");
		params.put("ptype", preferences.getInt("isSelectIdentity", 1) + "");
		params.put("type", "1");
		params.put("pid", "0");
		if (!Utils.isEmptyString(content))
			params.put("content", content);
		StringBuffer selectedImgs = new StringBuffer();
		for (PhotoInfoEntity photoInfo : selectPhotoList) {
			selectedImgs.append(photoInfo.url + ",");
		}
		String temp = selectedImgs.toString();
		// The trailing comma is stripped, e.g. urls a and b give "a,b"; an empty string is sent
		// unchanged.
		params.put("pic", Utils.isEmptyString(temp) ? temp : temp.substring(0, temp.length() - 1));
		params = HttpHelper.addCommParams(HttpConstants.SEND_GROWUPRECORD_URL_POST, params);
		GsonRequest<ReturnGrowupSendEntity> req = new GsonRequest<ReturnGrowupSendEntity>(
				getApiURL(HttpConstants.SEND_GROWUPRECORD_URL_POST), ReturnGrowupSendEntity.class,
				new Listener<ReturnGrowupSendEntity>() {
					@Override
					public void onResponse(ReturnGrowupSendEntity content) {
						closeProgressDialog();
						if (content.result == 0) {// 成长记录发送成功！
							exitEditMode();
							show_prompt("成长记录发送成功！");
						} else {
							show_prompt("成长记录发送失败，请稍后重试！");
						}
					}
				}, new ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError arg0) {
						closeProgressDialog();
						show_prompt("成长记录发送失败，请稍后重试！");
					}
				}, params);
		AbaobaoApplication.getInstance().addToRequestQueue(req, REQUEST_TAG);
	}

	/**
	 * A null list changes nothing. An empty list shows the no-data text, and the second hint and
	 * arrow appear only when get_role is not "0". The adapter is created on the first call; later
	 * calls swap its data set.
	 */
	public void notifyDataSetChanged(List<PhotoInfoEntity> result) {
		if (result != null) {
			if (result.size() == 0) {
				if (AbaobaoApplication.get_role.equals("0")) {
					tvNodata2.setVisibility(View.GONE);
					ivJiantou.setVisibility(View.GONE);
				} else {
					tvNodata2.setVisibility(View.VISIBLE);
					ivJiantou.setVisibility(View.VISIBLE);
				}
				tvNodata.setVisibility(View.VISIBLE);
			} else {
				tvNodata.setVisibility(View.GONE);
				tvNodata2.setVisibility(View.GONE);
				ivJiantou.setVisibility(View.GONE);
			}
			if (photoAdapter == null) {
				loadDatas(result);
			} else {
				photoAdapter.setDataSet(result);
				photoAdapter.notifyDataSetChanged();
			}
		}
	}

	private void loadDatas(List<PhotoInfoEntity> result) {
		photoAdapter = new AlbumPhotoAdapter(this, result, pullToRefreshGridView.getRefreshableView());
		pullToRefreshGridView.getRefreshableView().setAdapter(photoAdapter);
	}

	/**
	 * A single dialog is reused and cannot be cancelled by the user. If it is already showing, the
	 * new title and message are not applied.
	 */
	public void showProgressDialog(String title, String message) {
		if (progressDialog == null) {
			progressDialog = ProgressDialog.show(this, title, message, true);
			progressDialog.setCancelable(false);
			progressDialog.setCanceledOnTouchOutside(false);
		} else {
			if (!progressDialog.isShowing()) {
				progressDialog.setTitle(title);
				progressDialog.setMessage(message);
				progressDialog.show();
			}
		}
	}

	/**
	 * Does nothing when no dialog exists or it is hidden, so every request path can call it
	 * unconditionally.
	 */
	public void closeProgressDialog() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.cancel();
		}
	}

	@Override
	protected void onStop() {
		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
		}
		closeProgressDialog();
		super.onStop();
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() != KeyEvent.ACTION_UP) {
			if (inEditMode) {
				exitEditMode();
				return true;
			}
			if (hasUploadTask) {// 上传图片任务还在进行中
				show_prompt(getString(R.string.wait_until_pic_upload_complete));
				return true;
			}
			finish();
			return true;
		} else
			return super.dispatchKeyEvent(event);
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
		if (hasUploadTask) {
			pullToRefreshGridView.onRefreshComplete();
			return;
		}
		page = 1;
		pullToRefreshGridView.setMode(Mode.BOTH);
		getPhotoList(page, pageCount, getFirst);
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
		if (hasUploadTask) {
			pullToRefreshGridView.onRefreshComplete();
			return;
		}
		page++;
		getPhotoList(page, pageCount, getMore);
	}

	/**
	 * mInputDialog is shared with showModifyAlbumNameInputDialog: whichever dialog it holds is
	 * retitled and reused here. The text is cleared and the listeners are reattached on every
	 * call.
	 */
	public void showSendGrowupInputDialog() {
		if (mInputDialog == null)
			mInputDialog = DialogUtils.getCustomInputDialog(this, "转发到成长记录");
		TextView tvTitle = (TextView) mInputDialog.getWindow().findViewById(R.id.tv_title);
		tvTitle.setText("转发到成长记录");
		Button btnOK = (Button) mInputDialog.findViewById(R.id.btn_ok);
		Button btnCancel = (Button) mInputDialog.findViewById(R.id.btn_cancel);
		final EditText editText = (EditText) mInputDialog.findViewById(R.id.et_input);
		editText.setText("");
		btnOK.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					// The progress dialog is shown before sending; the NullPointerException catch
					// closes it again.
					showProgressDialog("提示信息", "成长记录发送中...");
					sendGrowupRecoder(editText.getText().toString(), selectPhotoList);
				} catch (NullPointerException e) {
					e.printStackTrace();
					closeProgressDialog();
				}
				mInputDialog.cancel();
			}
		});
		btnCancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mInputDialog.cancel();
			}
		});
		if (!mInputDialog.isShowing()) {
			mInputDialog.show();
		}
	}

	/**
	 * Always builds a new dialog, replacing the shared one. The current name is used as a hint,
	 * and input is capped at 18 characters.
	 */
	public void showModifyAlbumNameInputDialog() {
		if (mInputDialog != null) {
			mInputDialog.dismiss();
		}
		mInputDialog = DialogUtils.getCustomInputDialog(this, "修改相册名称");
		TextView tvTitle = (TextView) mInputDialog.findViewById(R.id.tv_title);
		tvTitle.setText("修改相册名称");
		Button btnOK = (Button) mInputDialog.findViewById(R.id.btn_ok);
		Button btnCancel = (Button) mInputDialog.findViewById(R.id.btn_cancel);
		final EditText editText = (EditText) mInputDialog.findViewById(R.id.et_input);
		editText.setHint(albumInfoEntity.name);
		editText
				.setFilters(new InputFilter[] { new InputFilter.LengthFilter(18) });
		editText.setText("");
		btnOK.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String editString = editText.getText().toString();
				// Empty input keeps the dialog open with a prompt and sends nothing.
				if (Utils.isEmptyString(editString)) {
					show_prompt("请输入新的相册名称");
					return;
				}
				if (albumInfoEntity != null) {
					showProgressDialog("提示信息", "信息提交中...");
					modifyAlbumName(albumInfoEntity.id, editString);
				}
				mInputDialog.cancel();
			}
		});
		btnCancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mInputDialog.cancel();
			}
		});
	}

	/**
	 * A confirmation dialog: "yes" dismisses it, shows progress and calls deleteAlbum with the
	 * current album id.
	 */
	public void showDeleteAlbumDialog() {
		if (deleteDialog != null) {
			deleteDialog.dismiss();
		}
		deleteDialog = new Dialog(this);
		deleteDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		deleteDialog.show();
		WindowManager.LayoutParams params = deleteDialog.getWindow().getAttributes();
		params.width = getWindowManager().getDefaultDisplay().getWidth();
		deleteDialog.getWindow().setAttributes(params);
		deleteDialog.setContentView(R.layout.dialog_confirm_style1);
		deleteDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));
		deleteDialog.setCanceledOnTouchOutside(false);
		TextView tvTitle = (TextView) deleteDialog.findViewById(R.id.tv_title);
		TextView tvMessage = (TextView) deleteDialog.findViewById(R.id.tv_message);
		Button btnOK = (Button) deleteDialog.findViewById(R.id.btn_ok);
		Button btnCancel = (Button) deleteDialog.findViewById(R.id.btn_cancel);
		tvTitle.setText("提示信息");
		tvMessage.setText("确定要删除相册？");
		btnOK.setText("是");
		btnCancel.setText("否");
		btnOK.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				deleteDialog.dismiss();
				showProgressDialog("提示信息", "相册删除中...");
				deleteAlbum(albumInfoEntity.id);
			}
		});
		btnCancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				deleteDialog.dismiss();
			}
		});
	}

	/**
	 * "Yes" passes selectPhotoList itself to deletePhotos, which is why deletePhotos removes from
	 * photoList before clearing the selection.
	 */
	public void showDeletePhotosDialog() {
		if (delPhotodialog != null) {
			delPhotodialog.dismiss();
		}
		delPhotodialog = new Dialog(this);
		delPhotodialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		delPhotodialog.show();
		WindowManager.LayoutParams params = delPhotodialog.getWindow().getAttributes();
		params.width = getWindowManager().getDefaultDisplay().getWidth();
		delPhotodialog.getWindow().setAttributes(params);
		delPhotodialog.setContentView(R.layout.dialog_confirm_style1);
		delPhotodialog.getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));
		delPhotodialog.setCanceledOnTouchOutside(false);
		TextView tvTitle = (TextView) delPhotodialog.findViewById(R.id.tv_title);
		TextView tvMessage = (TextView) delPhotodialog.findViewById(R.id.tv_message);
		Button btnOK = (Button) delPhotodialog.findViewById(R.id.btn_ok);
		Button btnCancel = (Button) delPhotodialog.findViewById(R.id.btn_cancel);
		tvTitle.setText("提示信息");
		tvMessage.setText("确定要删除照片？");
		btnOK.setText("是");
		btnCancel.setText("否");
		btnOK.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (delPhotodialog != null)
					delPhotodialog.dismiss();
				showProgressDialog("提示信息", "照片删除中...");
				deletePhotos(selectPhotoList);
			}
		});
		btnCancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				delPhotodialog.dismiss();
			}
		});
	}

	/**
	 * Returns the live array rather than a copy; it is null outside edit mode.
	 */
	public boolean[] getSelectedPhotos() {
		return photoSelected;
	}

	/**
	 * Restores the header. When get_role is not "0", capture and the bottom bar come back. Both
	 * refresh directions are re-enabled even if the last page was short, and the selection is
	 * dropped before re-rendering so the adapter shows no highlights.
	 */
	public void exitEditMode() {
		inEditMode = false;
		ivBack.setVisibility(View.VISIBLE);
		if (!AbaobaoApplication.get_role.equals("0")) {
			ivTakePhoto.setVisibility(View.VISIBLE);
			rlBottom.setVisibility(View.VISIBLE);
		} else {
			rlBottom.setVisibility(View.GONE);
		}
		tvTitle.setEnabled(true);
		btnEdit.setText("编辑");
		btnEdit.setVisibility(View.VISIBLE);
		// Puts back the album name that inEditMode replaced with the selection title.
		tvTitle.setText(albumInfoEntity.name);
		ivDeletePhoto.setVisibility(View.GONE);
		ivSharePhoto.setVisibility(View.GONE);
		pullToRefreshGridView.setMode(Mode.BOTH);
		photoSelected = null;
		if (selectPhotoList == null) {
			selectPhotoList = new ArrayList<PhotoInfoEntity>();
		} else {
			selectPhotoList.clear();
		}
		notifyDataSetChanged(photoList);
	}

	/**
	 * When get_role is "0", the user can only forward; other roles can only delete. The selection
	 * array is sized to the current photoList, and refresh is disabled so paging cannot change the
	 * list while selecting.
	 */
	public void inEditMode() {
		inEditMode = true;
		tvTitle.setText("选择相片");
		btnEdit.setText("取消");
		ivBack.setVisibility(View.GONE);
		tvTitle.setEnabled(false);
		ivTakePhoto.setVisibility(View.GONE);
		ivDeletePhoto.setEnabled(false);
		ivSharePhoto.setEnabled(false);
		rlBottom.setVisibility(View.VISIBLE);
		if (AbaobaoApplication.get_role.equals("0")) {
			ivDeletePhoto.setVisibility(View.GONE);
			ivSharePhoto.setVisibility(View.VISIBLE);
		} else {
			ivDeletePhoto.setVisibility(View.VISIBLE);
			ivSharePhoto.setVisibility(View.GONE);
		}
		photoSelected = new boolean[photoList.size()];
		if (selectPhotoList == null) {
			selectPhotoList = new ArrayList<PhotoInfoEntity>();
		} else {
			selectPhotoList.clear();
		}
		pullToRefreshGridView.setMode(Mode.DISABLED);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putString("takePhotoLastPath", takePhotoLastPath);
		outState.putSerializable("waitUploadList", waitUploadList);
		outState.putSerializable("photoList", photoList);
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle outState) {
		takePhotoLastPath = outState.getString("takePhotoLastPath");
		waitUploadList = (ArrayList<PhotoInfoEntity>) outState.getSerializable("waitUploadList");
		photoList = (ArrayList<PhotoInfoEntity>) outState.getSerializable("photoList");
		super.onRestoreInstanceState(outState);
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode != Activity.RESULT_OK) {
			return;
		}
		// 0：相册选图，1：拍照
		switch (requestCode) {
		case 0:
		case 1:
			if (waitUploadList != null) {
				waitUploadList.clear();
			}
		}
		if (requestCode == 0) {
			Bundle bundle = data.getExtras();
			if (bundle != null) {
				ArrayList<String> filepaths = (ArrayList<String>) bundle.getSerializable("selectedPictureList");
				for (String file : filepaths) {
					PhotoInfoEntity photoInfo = new PhotoInfoEntity();
					photoInfo.aid = albumInfoEntity.id;
					photoInfo.id = "";
					photoInfo.url = file;
					photoInfo.uploadStatus = 1;
					waitUploadList.add(0, photoInfo);
				}
			}
		} else if (requestCode == 1) {
			// After recreation imgOutPut is null and is rebuilt from the saved path.
			if (imgOutPut == null)
				imgOutPut = new File(takePhotoLastPath);
			// The per-user pic_quality preference (true by default) picks 1600 instead of 1000 as
			// the bound passed to getSuitableBitmap.
			if (preferences.getBoolean("pic_quality" + AbaobaoApplication.uid, true)) {
				attachedPic = ImageUtils.getSuitableBitmap(imgOutPut.getPath(), 1600);
			} else {
				attachedPic = ImageUtils.getSuitableBitmap(imgOutPut.getPath(), 1000);
			}
			if (imgOutPut.exists() && imgOutPut.isFile()) {
				// The re-encoded copy is written at quality 90, under the capture's name minus its
				// last four characters.
				path_temp_img = Utils.saveLocalPic(
						path_temp_img,
						imgOutPut.getName().substring(0, imgOutPut.getName().length() - 4), 90, attachedPic);
			}
			PhotoInfoEntity photoInfo = new PhotoInfoEntity();
			photoInfo.aid = albumInfoEntity.id;
			photoInfo.id = "";
			photoInfo.url = path_temp_img;
			photoInfo.uploadStatus = 1;
			waitUploadList.add(0, photoInfo);
		}
		if (requestCode == 0 || requestCode == 1) {
			// When offline, the batch is neither shown nor queued; the user only gets the prompt.
			if (NetWorkUtils.isNetConnect(getApplicationContext())) {
				// Prepending makes the new photos appear first in the grid.
				photoList.addAll(0, waitUploadList);
				notifyDataSetChanged(photoList);
				// bindService is asynchronous, so uploadPhotoService is still null right after
				// doBindService returns. The batch is then queued from onServiceConnected.
				if (!waitUploadList.isEmpty()) {
					hasUploadTask = true;
				}
				if (uploadPhotoService == null) {
					doUnbindService();
					doBindService();
					if (uploadPhotoService != null) {
						uploadPhotoService.put(waitUploadList);
					} else {
						pendingUpload = true;
					}
				} else {
					// The service is already bound, so the batch is queued at once.
					uploadPhotoService.put(waitUploadList);
				}
			} else {
				show_prompt(getString(R.string.common_connect_fail));
			}
			// The bitmap is only needed to write the compressed copy, so it is recycled right
			// after.
			if (attachedPic != null && !attachedPic.isRecycled()) {
				attachedPic.recycle();
				attachedPic = null;
			}
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (needRefresh) {
			Intent intent = new Intent("net.abaobao.intent.aciton.modify.album");
			intent.putExtra("result", 0);
			LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
		}
		if (albumPhotoUploadReceiver != null) {
			LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(albumPhotoUploadReceiver);
		}
		doUnbindService();
		// 注销广播
		LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(albumModifyBroadcast);
		AbaobaoApplication.getInstance().cancelPendingRequests(REQUEST_TAG);
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> a, View arg1, int pos, long id) {
		return false;
	}

	/**
	 * A queue_size of 0 ends the upload lock. The photo is found with indexOf, which relies on
	 * PhotoInfoEntity equality. An upload_status of 0 stores the server id, sets status 0 and
	 * redraws only that cell. Any other status (3 when the extra is missing) removes the entry and
	 * re-renders the whole grid.
	 */
	class AlbumPhotoUploadReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getIntExtra("queue_size", 0) == 0) {
				hasUploadTask = false;
			}
			// photoList是本地照片和网络照片；而waitUploadList实际是本地照片；
			// 当UploadPhotoService上传完某张照片，通过该广播将信息发回这里
			// 这时，在photoList里找到这张照片，将其id和上传状态更新
			PhotoInfoEntity photoInfoEntity = (PhotoInfoEntity) intent.getSerializableExtra("PhotoInfoEntity");
			int index = photoList.indexOf(photoInfoEntity);
			// Photos no longer in photoList, for example after the list was replaced, are ignored.
			if (index < 0 || index >= photoList.size()) {
				return;
			}
			PhotoInfoEntity itemOfPhotoList = photoList.get(index);
			try {
				if (intent.getIntExtra("upload_status", 3) == 0) {
					if (!needRefresh) {
						needRefresh = true;
					}
					itemOfPhotoList.id = intent.getStringExtra("id");
					itemOfPhotoList.uploadStatus = 0;
					photoAdapter.updateView(index);// 更新某一项视图
				} else {
					photoList.remove(itemOfPhotoList);
					notifyDataSetChanged(photoList);
				}
			} catch (NullPointerException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * With result 0, the "data" list replaces photoList only if it is smaller. For example, 30 to
	 * 28 is taken, while 30 to 31 or an equal count is ignored.
	 */
	class AlbumModifyBroadcast extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getIntExtra("result", -1) == 0) {
				@SuppressWarnings("unchecked")
				ArrayList<PhotoInfoEntity> newPhotoInfoEntities = (ArrayList<PhotoInfoEntity>) intent
						.getSerializableExtra("data");
				if (newPhotoInfoEntities != null && newPhotoInfoEntities.size() < photoList.size()) {
					photoList = newPhotoInfoEntities;
					notifyDataSetChanged(newPhotoInfoEntities);
				}
			}
		}
	}
}
