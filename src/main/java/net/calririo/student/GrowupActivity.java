/*
 * Shows a pull-to-refresh feed of growth records, either as a parent filtering by child or as a
 * teacher filtering by class, and lets the user comment, delete records, write new ones and set a
 * background picture. Worker threads fetch pages or read the local cache under mListLock, and post
 * a result code to a main-thread Handler. notifyDataSetChanged then rebuilds
 * allGrowthRecordEntity, with pending local uploads first and then the server or cached page, and
 * hands it to the adapter. Comment positions, page indexes and the selected class or child are
 * held in fields shared by these steps. onCreate must run initViewsValue before the first refresh
 * so mClassId, mType and the identity flag are set.
 */
package net.calririo.student;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.WrapperListAdapter;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

import net.calririo.adapter.GrowupAdapter;
import net.calririo.common.ChildPopupWindow;
import net.calririo.common.ClassPopupWindow;
import net.calririo.common.GrowupPopupWindow;
import net.calririo.common.KDPullDownListView;
import net.calririo.common.KDPullDownListView.OnRefreshListioner;
import net.calririo.db.GrowthRecordDao;
import net.calririo.db.StringSQL;
import net.calririo.entities.AddressBookGroupEntity;
import net.calririo.entities.CameraPhotoList;
import net.calririo.entities.CommentEntity;
import net.calririo.entities.FamilyMemberEntity;
import net.calririo.entities.GrowthRecordEntity;
import net.calririo.entities.NewMegIndexEntity;
import net.calririo.entities.ShareEntity;
import net.calririo.entities.UserEntity;
import net.calririo.http.HttpConstants;
import net.calririo.http.HttpHelper;
import net.calririo.interfaces.CustomClickEvent.ClickListener;
import net.calririo.interfaces.CustomClickEvent.ItemClickListener;
import net.calririo.interfaces.Listener;
import net.calririo.interfaces.OnReturnGrownListener;
import net.calririo.service.UploadGrowthMessageService;
import net.calririo.service.UploadGrowthMessageService.MessageBinder;
import net.calririo.utils.DateUtils;
import net.calririo.utils.FileManager;
import net.calririo.utils.NotificationUtils;
import net.calririo.utils.Properties;
import net.calririo.utils.Utils;

import org.apache.http.Header;
import org.apache.http.message.BasicNameValuePair;

/**
 * 成长记录
 */
@SuppressLint("HandlerLeak")
public class GrowupActivity extends BaseActivity implements OnClickListener, OnTouchListener, OnRefreshListioner,
		OnReturnGrownListener, ItemClickListener, ClickListener {

	private static final String TAG = "GrowupActivity";
	private ImageView ivBack;
	private ImageView ivWriteGrowup;
	private RelativeLayout toast_unconnnet;
	private KDPullDownListView mPullDownView;
	/**
	 * Static, so it is shared with every instance of this activity; it is set from the pull-down
	 * view in initFindViews.
	 */
	private static ListView mListView;
	/**
	 * Static and set only once the service binds, so registerBlockMessage binds at most once per
	 * process while it stays non-null.
	 */
	public static UploadGrowthMessageService pm;
	GrowupAdapter growupAdapter;
	// Popupwindow对象
	private PopupWindow mPopupWindow;

	/**
	 * Result codes for mHandler; they are kept apart from the plain numeric codes (1, 2, -3, 111
	 * and so on) used by the fetch thread.
	 */
	private static final int DELETE_SUCCESS = 1001;
	private static final int DELETE_FAIL = -1001;
	private static final int UPLOAD_SUCCESS = 1002;
	private static final int UPLOAD_FAIL = -1002;
	private static final int UPDATE_VIEW = 1005;

	private CameraPhotoList photoEntity = new CameraPhotoList();
	private EditText et_textmessage;
	private View mEmptyData;
	private TextView tvTitle;
	/** 切换标签打开和关闭弹出框的三角图形 */
	private ImageView ivTriangle;

	/**
	 * Raw "t" preference; initViewsValue parses it as an integer, and values above 1 get the
	 * school-wide class handling.
	 */
	private String userType = "-1";
	/**
	 * Page size for paging: refresh asks for rows 0..7, and each load-more asks for the next 8
	 * rows.
	 */
	private int mPageCount = 8;
	/**
	 * Zero-based page number; onLoadMore increments it before fetching and the failure cases of
	 * mHandler decrement it so the same range is asked for again.
	 */
	private int mPageIndex = 0;
	/**
	 * Records still waiting for upload, read from the database on each redraw and always placed at
	 * the front of allGrowthRecordEntity.
	 */
	List<GrowthRecordEntity> localGrowthRecordEntity;// 本地数据
	/**
	 * Current server page, or the cached copy when the server returns nothing; it is replaced on
	 * refresh and extended on load-more.
	 */
	private List<GrowthRecordEntity> mGrowthRecordList;// 所有用户的基础数据
	// held by a fetch and a cache read, so a cache read never replaces a page that a fetch has put in the list
	private final ReentrantLock mListLock = new ReentrantLock();
	/**
	 * Rebuilt by notifyDataSetChanged and passed to the adapter, so comment positions
	 * (selectedPosition) index this list, not mGrowthRecordList.
	 */
	List<GrowthRecordEntity> allGrowthRecordEntity;// 所有数据(已上传+未上传)
	/**
	 * Holds only the latest load-more page until mHandler case 2 appends it to mGrowthRecordList
	 * on the main thread.
	 */
	private List<GrowthRecordEntity> mNewRecordList;
	// 宝宝实体类
	private FamilyMemberEntity mBabyEntity;

	private String mType;// 2:宝宝成长记录 3：我的成长记录
	private String mPtype;// 用户身份
	/**
	 * "-1" means all children; actionItemClick sets a child's id, or "0" for a family member whose
	 * type is "0".
	 */
	private String mPid = "-1";// 选中的宝宝ID
	public String mClassId;
	/**
	 * True while the list shows cache data rather than a fresh server page; it hides the "more"
	 * footer and lets initLocalData skip work once a fetch has won.
	 */
	private boolean mIsLoadLocalData = false;
	// 家长身份标识（false：教师身份，true：家长身份）
	private boolean mIsParentIdentity = true;
	private CommentEntity mCommentEntity;
	private CharSequence mDefaultHint;
	private RelativeLayout rl_input_mode;
	private ImageView btn_send;
	private List<Map<String, String>> mGroupList;
	// 班级实体类
	private List<AddressBookGroupEntity> mClassList = null;
	private ClassPopupWindow classPopupWindow;
	private ChildPopupWindow childPopupWindow;
	private GrowupPopupWindow growupPopupWindow;
	private RelativeLayout rl_new_msg_tips;
	private TextView iv_new_msg_num;
	private ImageView iv_new_msg_img;
	private RelativeLayout rlTop;
	@SuppressLint("HandlerLeak")
	Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {

			try {
				updateRefresh();

				// 将ProgressDialog取消掉
				if (topProgressDialog != null && topProgressDialog.isShowing()) {
					topProgressDialog.dismiss();
				}

				switch (msg.what) {
				case 1:
					// A finished refresh clears the growth notification and its stored count, then
					// broadcasts the remaining interaction count with the growth count set to 0.
					NotificationUtils.cancelNotification(getApplicationContext(), AbaobaoApplication.notificationId);
					if (dbHelper
							.removeGrouwDataByToken(StringSQL.MESSAGE_NOTIFICATION_NAME,
									uid)) {
						int[] m = dbHelper
								.getNotificationMessage(uid);
						if (m != null) {
							Intent intent = new Intent(
									"net.abaobao.service.frame_home_receiver");
							intent.putExtra("grouwn_count", 0);
							intent.putExtra("interact_count", m[1]);
							GrowupActivity.this.sendBroadcast(intent);
						}
					}

					// The empty view is shown only when no child is selected and the page is
					// empty; with a child chosen the adapter still draws that child's header.
					if (mBabyEntity == null
							&& (mGrowthRecordList == null || mGrowthRecordList
									.size() == 0)) {
						mEmptyData.setVisibility(View.VISIBLE);
					} else {
						mEmptyData.setVisibility(View.GONE);
					}

					notifyDataSetChanged();
					break;
				case 4:
					notifyDataSetChanged();
					break;
				// 成长记录删除,服务器成功
				case DELETE_SUCCESS:
					// 通知适配器刷新数据
					notifyDataSetChanged();

					// obj is the server nid, or 0 for a local record already removed from the
					// upload table, so only server deletes touch the cached record table.
					int nid = (Integer) msg.obj;
					if (nid != 0) {
						new GrowthRecordDao(dbHelper).deleteOneGrowthRecord(uid, nid + "");
					}

					show_net_prompt(getString(R.string.delete_success));
					break;
				case DELETE_FAIL:
					if (msg.obj == null) {
						show_net_prompt(getString(R.string.delete_fail));
					} else {
						show_net_prompt((String) msg.obj);
					}
					break;
				case UPLOAD_FAIL:
					show_net_prompt(getString(R.string.background_upload_fail));
					break;
				case 2:
					if (mNewRecordList != null && mNewRecordList.size() > 0) {
						mGrowthRecordList.addAll(mNewRecordList);
					}
					notifyDataSetChanged();
					break;
				case -1:
					// 提示网络异常
					show_net_prompt(getString(R.string.common_connect_fail));
					break;
				case -2:
					// A failed load-more steps the page back, e.g. page 2 (rows 16..23) returns to
					// 1 so the next load-more requests 16..23 again.
					mPageIndex--;
					// 提示网络异常
					show_net_prompt(getString(R.string.conn_timeout));
					break;
				case -3:
					// The server had nothing more (or nothing at all); the footer is hidden so
					// load-more stops being offered.
					if (mBabyEntity == null
							&& (mGrowthRecordList == null || mGrowthRecordList
									.size() == 0)) {
						mEmptyData.setBackgroundResource(R.drawable.empty_logo);
						mEmptyData.setVisibility(View.VISIBLE);
					} else {
						mEmptyData.setVisibility(View.GONE);
					}
					notifyDataSetChanged();

					// 隐藏Footer
					hiddenMore();
					break;
				// 当前无网络连接请检查你的设置
				case 111:
					// arg1 carries the fetch status; only a load-more (status 2) advanced the page
					// index, so only then is it undone.
					if (msg.arg1 == 2) {
						mPageIndex--;
					}
					// 提示网络异常
					show_net_prompt(getString(R.string.common_connect_fail));

					if (mIsLoadLocalData) {
						notifyDataSetChanged();
					}
					break;
				case UPDATE_VIEW:
					notifyDataSetChanged();
					// Sent 500 ms after the write screen reports a change, so the list is redrawn
					// from the cache and then refetched from the server.
					onRefresh();
					break;
				default:
					break;
				}
			} catch (Exception e) {
			}
		}
	};

	/**
	 * Handles the result of a comment sent from onClick; msg.arg1 is the record position captured
	 * when the send began, so later changes to selectedPosition cannot redirect the result.
	 */
	Handler mSendCommentsHandler = new Handler() {
		public void handleMessage(Message msg) {
			// 将ProgressDialog取消掉
			if (topProgressDialog != null && topProgressDialog.isShowing()) {
				topProgressDialog.dismiss();
			}

			switch (msg.what) {
			case 4:
				// 成功
				// the record position captured when the comment was sent
				int selectedPosition = msg.arg1;
				CommentEntity mce = new CommentEntity();
				// selectedPosition indexes allGrowthRecordEntity, where pending local records come
				// first; the count and commentids are read from that same record.
				mce.setNid(allGrowthRecordEntity.get(selectedPosition).getNid());
				mce.setContent(content);
				mce.setUid(preferences.getString("uid", ""));

				UserEntity user = new UserEntity();
				user.setUid(preferences.getString("uid", ""));
				// The commenter's display name depends on the role: role "0" uses the stored
				// "Nname", roles 1 to 4 use the application user name, and any other role leaves
				// it unset.
				if (AbaobaoApplication.get_role.equals("0")) {
					user.setSname(preferences.getString("Nname", "name"));
				} else if (AbaobaoApplication.get_role.equals("1")) {
					user.setSname(AbaobaoApplication.user_name);
				} else if (AbaobaoApplication.get_role.equals("2")) {
					user.setSname(AbaobaoApplication.user_name);
				} else if (AbaobaoApplication.get_role.equals("3")) {
					user.setSname(AbaobaoApplication.user_name);
				} else if (AbaobaoApplication.get_role.equals("4")) {
					user.setSname(AbaobaoApplication.user_name);
				}
				mce.setUser(user);

				// cnum递加，commentids
				StringBuffer commentids = new StringBuffer();
				// A comma separates the new id from existing ones only when the record already had
				// comments, e.g. "" becomes "5" and "5" becomes "5,5".
				if (allGrowthRecordEntity.get(selectedPosition)
						.getCommentList().size() == 0) {
					commentids.append(mce.getNid());
				} else {
					commentids.append("," + mce.getNid());
				}
				allGrowthRecordEntity.get(selectedPosition).setCnum(allGrowthRecordEntity.get(selectedPosition).getCnum() + 1);
				if (selectedPosition < allGrowthRecordEntity.size()) {
					allGrowthRecordEntity.get(selectedPosition)
							.setCommentids(allGrowthRecordEntity.get(selectedPosition).getCommentids() + commentids.toString());
				}
				// 更新评论列表
				allGrowthRecordEntity.get(selectedPosition).getCommentList()
						.add(mce);

				et_textmessage.setText("");
				rl_input_mode.setVisibility(View.GONE);

				// isgone=false tells receivers of this action that the input bar has closed; the
				// same broadcast is sent with true when it opens.
				Intent controlNavigetionIntent = new Intent(
						"net.abaobao.controlNavigetionReceiver");
				controlNavigetionIntent.putExtra("isgone", false);
				sendBroadcast(controlNavigetionIntent);

				// The updated record, with its count and new comment, is written back to the local
				// record table so a cache read shows it too.
				new GrowthRecordDao(dbHelper).updateGrowthRecord(1, uid,
						allGrowthRecordEntity.get(selectedPosition));

				// A first comment triggers a full refetch, while later comments only redraw the
				// existing rows.
				if (allGrowthRecordEntity.get(selectedPosition)
						.getCommentList().size() == 1) {
					// 刷新列表
					onRefresh();
				} else {
					// 更新列表界面
					notifyDataSetChanged();
				}
				hideInputManager(GrowupActivity.this);
				break;
			case 111:
				show_net_prompt(getString(R.string.common_connect_fail));
				Intent controlNavigetionIntent1 = new Intent(
						"net.abaobao.controlNavigetionReceiver");
				controlNavigetionIntent1.putExtra("isgone", false);
				sendBroadcast(controlNavigetionIntent1);
				break;
			// The server refused the comment; like the offline case, the input bar is already
			// hidden, so only the prompt and the navigation broadcast are needed.
			case -4:
				show_net_prompt(getString(R.string.common_connect_fail));
				Intent controlNavigetionIntent2 = new Intent(
						"net.abaobao.controlNavigetionReceiver");
				controlNavigetionIntent2.putExtra("isgone", false);
				sendBroadcast(controlNavigetionIntent2);
				break;
			case -1:
				// 提示网络异常
				show_net_prompt(getString(R.string.common_connect_fail));
				break;
			// Sent 200 ms after the input bar opens so the keyboard is requested once the bar is
			// laid out.
			case 234:
				showInputManager(et_textmessage);
				break;
			}
		};
	};

	@SuppressLint("HandlerLeak")
	Handler mclassHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			mClassList = sAddressBookGroupSelectList;
			if (mClassList != null) {
				// Any user type other than "1" gets an extra first entry whose cid is the negated
				// school id, e.g. school "12" gives cid -12, which getGrowupRecordList turns into
				// cid "-12".
				if (!"1".equals(userType)) {// 园长的班级list，园长是幼儿园的所有班级
					String schoolid = preferences.getString("schoolid", "-1");
					AddressBookGroupEntity ab = new AddressBookGroupEntity();
					ab.setCid(-Integer.valueOf(schoolid));
					ab.setCname("全部班级");
					mClassList.add(0, ab);// 把全校放在第一位,因为后台接口的班级ID为负,所以这里schoolid取负
				}
			} else {
				Toast.makeText(GrowupActivity.this, "无班级数据",
						Toast.LENGTH_SHORT).show();
			}
		}
	};
	
	@SuppressLint("HandlerLeak")
	Handler mDelayExeHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Code 3 means the cache read succeeded; the list is redrawn only if the cache held
			// records, and a failed read (-3) is ignored.
			if (msg.what == 3) {
				mIsLoadLocalData = true;
				if (mGrowthRecordList != null && mGrowthRecordList.size() > 0) {
					notifyDataSetChanged();
				}
			}
		}
	};

	/* 长按发布按钮进入写成长记录 */
	private OnLongClickListener longclickListener = new OnLongClickListener() {

		@Override
		public boolean onLongClick(View v) {
			// A long press opens the write screen without the from_flag extra or a result request,
			// unlike a short click.
			if (v.getId() == R.id.ivWriteGrowup) {
				startActivity(new Intent(GrowupActivity.this, GrowupWritemsgActivity.class));
			}
			return false;
		}
	};

	/**
	 * Set when the unread-comment count is non-zero; the scroll listener then hides the tag while
	 * scrolling and shows it again when scrolling stops.
	 */
	private boolean isShowNewTag = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_growup);

		ivBack = (ImageView) findViewById(R.id.ivBack);
		ivBack.setOnClickListener(this);

		// Strings used to match the labels of ShareEntity items from the popup in actionItemClick,
		// so they must be loaded before any popup is built.
		MobclickAgent.updateOnlineConfig(this);

		takephot = getResources().getString(R.string.camera);
		picture = getResources().getString(R.string.select_picture);
		takevideo = getResources().getString(R.string.shoot_video);

		// Order matters: views are found first, initViewsValue reads them and starts the cache
		// read, then listeners are attached.
		initFindViews();
		initViewsValue();
		initViewsEvent();

		/* 显示刷新文字 */
		mPullDownView.setAutoLoadMore(true);
		mPullDownView.refresh();

		// Registered here and unregistered in onDestroy, so the receiver lives for the whole
		// activity lifetime.
		mRefreshGroupListReceiver = new RefreshGroupListReceiver();
		IntentFilter statusFilter = new IntentFilter();
		statusFilter
				.addAction("android.intent.action.getServiceOnRefreshGroupListHandle");
		registerReceiver(mRefreshGroupListReceiver, statusFilter);
	}

	/**
	 * Binds the upload service once; the bind uses the application context so the connection does
	 * not depend on this activity's lifecycle.
	 */
	public void registerBlockMessage(Activity aty) {

		if (pm == null) {
			mSc = new ServiceConnection() {

				@Override
				public void onServiceDisconnected(ComponentName name) {

				}

				@Override
				public void onServiceConnected(ComponentName name,
						IBinder service) {
					pm = ((MessageBinder) service).getService();
					// Sets a flag on the bound service once the binder arrives.
					pm.isPrivateActivity = true;
				}
			};

			Intent serviceIntent = new Intent(getApplicationContext(),
					UploadGrowthMessageService.class);
			getApplicationContext().bindService(serviceIntent, mSc,
					Context.BIND_AUTO_CREATE);
		}
	}

	private ServiceConnection mSc;
	private RefreshGroupListReceiver mRefreshGroupListReceiver;

	public void initFindViews() {
		rlTop = (RelativeLayout) findViewById(R.id.rlTop);
		ivTriangle = (ImageView) findViewById(R.id.ivTriangle);
		ivWriteGrowup = (ImageView) findViewById(R.id.ivWriteGrowup);
		toast_unconnnet = (RelativeLayout) findViewById(R.id.toast_unconnnet);
		mPullDownView = (KDPullDownListView) findViewById(R.id.pull_list);
		// The list view belongs to the pull-down widget; it is stored in the static field used by
		// the adapter and the touch and scroll handlers.
		mListView = mPullDownView.mListView;
		mListView.setDividerHeight(0);
		mEmptyData = findViewById(R.id.tv_empty_data);
		rl_input_mode = (RelativeLayout) findViewById(R.id.rl_input_mode);
		btn_send = (ImageView) findViewById(R.id.btn_send);
		et_textmessage = (EditText) findViewById(R.id.et_textmessage);
		mDefaultHint = et_textmessage.getHint();
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		rl_new_msg_tips = (RelativeLayout) findViewById(R.id.rl_new_msg_tips);
		rl_new_msg_tips.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(GrowupActivity.this, NewMesViewActivity.class);
				startActivity(intent);
			}
		});
		iv_new_msg_num = (TextView) findViewById(R.id.iv_new_msg_num);
		iv_new_msg_img = (ImageView) findViewById(R.id.iv_new_msg_img);
	}

	public void initViewsValue() {
		userType = preferences.getString("t", "-1");
		// User types above 1 store the class id with a leading "-", which later makes
		// getGrowupRecordList send the negated school id instead of a class.
		if (Integer.valueOf(userType) > 1) {
			mClassId = "-" + preferences.getString("login_user_classid", "");
			preferences.edit().putString("class_id", mClassId).commit();
		} else {
			mClassId = preferences.getString("login_user_classid", "");
			preferences.edit().putString("class_id", mClassId).commit();
		}

		// The teacher branch needs both a non-"0" user type and UserMold 2; every other
		// combination takes the parent branch.
		if (!"0".equals(userType) && AbaobaoApplication.UserMold == 2) {
			// 教师身份
			mIsParentIdentity = false;
			mType = "1";
			mPtype = "0";
			mPid = "-1";
			if ("1".equals(userType)) {
				tvTitle.setText(AbaobaoApplication.class_name);
				System.out.println("class name = " + AbaobaoApplication.class_name);
			}
			// For user type above 1 the title first reads "all classes", but if the cached class
			// list loads at once it is replaced by the first entry's name.
			if (Integer.valueOf(userType) >= 1) {
				if (Integer.valueOf(userType) > 1) {
					tvTitle.setText(R.string.all_classes);
				}
				GetClassValue();
				if (mClassList != null && mClassList.size() > 0) {
					tvTitle.setText(mClassList.get(0).getCname());
					tvTitle.setEnabled(true);
					ivTriangle.setVisibility(View.VISIBLE);
				}
			}
		} else {
			// 家长身份
			mIsParentIdentity = true;
			mType = "3";
			mPtype = "1";
			mPid = "-1";
			GetBabyList();
			tvTitle.setText(R.string.growup_title);
			// The child title is tappable only with at least two entries, i.e. the "all" entry
			// plus at least one child.
			if (mGroupList != null && mGroupList.size() > 0) {
				if (mGroupList.size() < 2) {
					tvTitle.setEnabled(false);
					ivTriangle.setVisibility(View.GONE);
				} else {
					tvTitle.setEnabled(true);
					ivTriangle.setVisibility(View.VISIBLE);
				}
			}
		}
		// opened for one class from the class list (GrowupClassActivity)
		if (getIntent().getBooleanExtra("class_flag", false)) {
			tvTitle.setText(getIntent().getStringExtra("class_name"));
			// Replaces whatever class the identity branch chose and persists it under "class_id",
			// so the cache read below uses the passed class.
			mClassId = String.valueOf(getIntent().getIntExtra("class_id", 0));
			preferences.edit().putString("class_id", mClassId).commit();
		}
		initLocalData();
	}

	public void initViewsEvent() {
		tvTitle.setOnClickListener(this);
		toast_unconnnet.setOnClickListener(this);
		mListView.setScrollingCacheEnabled(true);
		mPullDownView.setRefreshListioner(this);
		mListView.setOnTouchListener(this);
		btn_send.setOnClickListener(this);
		ivWriteGrowup.setOnClickListener(this);
		ivWriteGrowup.setOnLongClickListener(longclickListener);
		// Only toggles the unread-comment tag; when isShowNewTag is false, scrolling leaves the
		// tag as it is.
		mPullDownView.setOnMyScrollListener(new KDPullDownListView.MyViewScrollListener() {

			@Override
			public void onStopScroll() {
				if (isShowNewTag) {
					rl_new_msg_tips.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onScrolling() {
				if (isShowNewTag) {
					rl_new_msg_tips.setVisibility(View.INVISIBLE);
				}
			}
		});
	}

	/**
	 * @desc 进入个人信息
	 */
	public void gotoPersonInfoPage(final GrowthRecordEntity growthRecordEntitiy) {

		if (growthRecordEntitiy != null) {
			System.out.println("ptype = " + growthRecordEntitiy.getUser().getPtype());
			// Routes by the author's ptype: 0 opens the teacher page, 1 the parent page with
			// isLookFather true, and any other value the parent page with false.
			if (growthRecordEntitiy.getUser().getPtype() == 0) {
				gotoTeahcerPage(growthRecordEntitiy);
			} else if (growthRecordEntitiy.getUser().getPtype() == 1) {
				gotoParentPage(true, growthRecordEntitiy);
			} else {
				gotoParentPage(false, growthRecordEntitiy);
			}
		}
	}

	/** 家长信息页面 */
	public void gotoParentPage(boolean isLookFather, GrowthRecordEntity growthRecordEntitiy) {
		// Returns without opening anything when the record carries no user, since the name extra
		// comes from it.
		if (growthRecordEntitiy.getUser() == null)
			return;

		Intent intent = new Intent(this, FamilyInfoActivity.class);
		intent.putExtra("uid", growthRecordEntitiy.getUid());
		intent.putExtra("sname", growthRecordEntitiy.getUser().getSname());
		intent.putExtra("isLookFather", isLookFather);
		startActivity(intent);
	}

	/** 老师信息页面 */
	public void gotoTeahcerPage(GrowthRecordEntity growthRecordEntity) {
		Intent intent = new Intent(this, TeacherInfoActivity.class);
		if (growthRecordEntity != null) {
			intent.putExtra("uid", growthRecordEntity.getUid());
			intent.putExtra("sname", growthRecordEntity.getUser().getSname());
			intent.putExtra("groupName", "");
		}
		startActivity(intent);
	}

	private File imgOutPut;
	private String takePhotoLastPath;

	/**
	 * Creates a new file for the camera and keeps its absolute path in takePhotoLastPath, which
	 * survives a restart through onSaveInstanceState; para becomes the request code seen in
	 * onActivityResult.
	 */
	private void getPicFromCapture(int para) {
		if (FileManager.checkSDCardExist()) {
			imgOutPut = new File(FileManager.SDPATH_IMAGE, Utils.getPhotoFileName());

			if (imgOutPut != null) {
				takePhotoLastPath = imgOutPut.getAbsolutePath();
			}
			Intent intent = Utils.getPicFromCapture(GrowupActivity.this, imgOutPut);
			startActivityForResult(intent, para);
		} else {
			Toast toast = Toast.makeText(this, R.string.no_sd_card, Toast.LENGTH_LONG);
			toast.show();
		}
	}

	private Uri imageUri;
	private String imagePath;

	@Override
	public void onClick(View v) {
		if (v.equals(ivBack)) {
			finish();
		} else if (v.getId() == R.id.iv_invite || v.getId() == R.id.rl_invite) {
			startActivity(new Intent(this, InviteActivity.class));
			// The invite banner is hidden as soon as it is used.
			findViewById(R.id.rl_invite).setVisibility(View.GONE);

		} else if (v.equals(ivWriteGrowup)) {
			Intent intent = new Intent(this, GrowupWritemsgActivity.class);
			intent.putExtra("from_flag", 2);
			// Request code 1000 lets onActivityResult refresh the list when the write screen
			// returns isUpdata=true.
			startActivityForResult(intent ,1000);
		} else if (v.equals(btn_send)) {
			// Blank text does nothing, and the input bar stays open.
			if (Utils.isEmptyString(et_textmessage.getText().toString())) {
			} else {
				content = et_textmessage.getText().toString();
				et_textmessage.setText("");
				rl_input_mode.setVisibility(View.GONE);
				// Copied before the thread starts because selectedPosition can be reset to -1 when
				// the input bar closes.
				final int sendPosition = selectedPosition;

				new Thread(new Runnable() {

					@Override
					public void run() {
						Message msg = Message.obtain();
						msg.arg1 = sendPosition;
						try {
							if (!BaseActivity.isNetConnect(GrowupActivity.this)) {
								msg.what = 111;
							} else {
								abaobao = getInstance();
								List<BasicNameValuePair> params = getInstanceParamsByToken();
								String ptype = "";
								// For UserMold 2 the comment ptype is "1" when the role is "0" and
								// "0" otherwise; for other modes it is the stored
								// isSelectIdentity, default 1.
								if (AbaobaoApplication.UserMold == 2) {
									ptype = "0".equals(AbaobaoApplication.get_role) ? "1"
											: "0";
								} else {
									ptype = preferences.getInt("isSelectIdentity", 1)
											+ "";
								}
								params.add(new BasicNameValuePair("ptype", ptype));
								params.add(new BasicNameValuePair("nid",	allGrowthRecordEntity.get(sendPosition).getNid() + ""));
								params.add(new BasicNameValuePair("content", content));

								// The recipients start as the record's author, extended with its
								// receivers; replying to a comment replaces both with the author
								// and the commenter.
								String uids = allGrowthRecordEntity.get(sendPosition).getUid();

								if (allGrowthRecordEntity != null && allGrowthRecordEntity.get(sendPosition) != null) {
									String receiveruids = allGrowthRecordEntity.get(sendPosition).getReceiveruids();
									if (!TextUtils.isEmpty(receiveruids)) {
										uids = allGrowthRecordEntity.get(sendPosition).getUid()	+ "," + receiveruids;
									}
								}

								if (mCommentEntity != null) {
									uids = allGrowthRecordEntity.get(sendPosition).getUid()
											+ "," + mCommentEntity.getUid();
								}

								params.add(new BasicNameValuePair("uids", uids));
								if (abaobao.sendComments(params)) {
									msg.what = 4;
								} else {
									msg.what = -4;
								}
							}
						} catch (Exception e) {
							// After an exception msg.what stays 0, which mSendCommentsHandler has
							// no case for, so only the progress dialog is closed.
							e.printStackTrace();
						} finally {
							mSendCommentsHandler.sendMessage(msg);
						}
					}
				}).start();
			}
		} else if (v.equals(toast_unconnnet)) {
			Intent intent = null;
			// Newer platforms open the wireless settings screen by action; older ones address the
			// settings component directly.
			if (Build.VERSION.SDK_INT > 10) {
				intent = new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS);
			} else {
				intent = new Intent();
				ComponentName comp = new ComponentName("com.android.settings",
						"com.android.settings.WirelessSettings");
				intent.setComponent(comp);
				intent.setAction("android.intent.action.VIEW");
			}
			startActivity(intent);
		} else if (v.equals(tvTitle)) {
			// 园长看班级
			if (!AbaobaoApplication.get_role.equals("0")
					&& AbaobaoApplication.UserMold == 2) {
				if (mClassList != null && mClassList.size() > 0) {
					showOrHideClassWindow();
				}
			} else {
				// 家长看宝宝
				if (mGroupList != null && mGroupList.size() > 0) {
					showOrHideChildWindow();
				}
			}
		}
	}

	/**
	 * Each tap toggles: a showing popup is dismissed, otherwise a new one is built from the
	 * current list and dropped below the top bar.
	 */
	public void showOrHideClassWindow() {
		if (classPopupWindow != null && classPopupWindow.isShowing()) {
			classPopupWindow.dismiss();
		} else {
			classPopupWindow = new ClassPopupWindow(GrowupActivity.this,
					mClassList, this);
			classPopupWindow.showAsDropDown(rlTop);
		}
	}

	public void showOrHideChildWindow() {
		if (childPopupWindow != null && childPopupWindow.isShowing()) {
			childPopupWindow.dismiss();
		} else {
			childPopupWindow = new ChildPopupWindow(GrowupActivity.this,
					mGroupList, this);
			childPopupWindow.showAsDropDown(rlTop);
		}
	}

	private String content;
	public static String picture;
	public static String takephot;
	public static String takevideo;

	@Override
	public void actionItemClick(Object object) {
		if (object instanceof Map<?, ?>) {
			@SuppressWarnings("unchecked")
			Map<String, String> map = (Map<String, String>) object;
			// The "全部" entry clears the child so the feed and the header show all children again.
			if (map.get("name").equals("全部")) {
				mBabyEntity = null;
				mPid = "-1";
				tvTitle.setText(getString(R.string.growup_title));
				mPullDownView.refresh();
			} else {
				mPid = map.get("pid");
				String childName = map.get("name");
				tvTitle.setText(childName.equals("全部") ? "成长记录" : childName);
				List<FamilyMemberEntity> list = getFamilyMemberList();
				if (list != null) {
					for (int i = 0, size = list.size(); i < size; i++) {
						FamilyMemberEntity familyEntity = list.get(i);
						// Scans the family list for the picked id; a match becomes the header
						// entity, and a member with type "0" is queried as pid "0".
						if (mPid.equals(familyEntity.getId())) {
							mBabyEntity = familyEntity;
							if ("0".equals(familyEntity.getType())) {
								mPid = "0";
							}
						}
					}
				}
				mPullDownView.refresh();
			}
		} else if (object instanceof AddressBookGroupEntity) {
			AddressBookGroupEntity entity = (AddressBookGroupEntity) object;
			tvTitle.setText(entity.getCname());
			// The class id is persisted under "class_id" before the refresh so fetch and cache
			// reads use the same class.
			mClassId = String.valueOf(entity.getCid());
			preferences.edit().putString("class_id", mClassId).commit();
			mPullDownView.refresh();
		} else if (object instanceof ShareEntity) {
			growupPopupWindow.dismiss();
			ShareEntity shareEntity = (ShareEntity) object;
			// Share items are matched by their display label against the strings loaded in
			// onCreate.
			if (shareEntity.name.equals(takephot)) {
				getPicFromCapture(1);
			} else if (shareEntity.name.equals(picture)) {
				preferences.edit().putInt("index", 0).commit();
				Intent intent = new Intent(this, CustomAlbumActivity.class);
				intent.putExtra("album_from_flag", 1);
				startActivityForResult(intent, 0);
			} else if (shareEntity.name.equals(takevideo)) {
				setIntentFormTo(this, MakeVideoTimelineActivity.class);
			}
		}
	}

	// 监听back按键拦截
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			// Back closes an open input bar and still passes the event on, so the activity may
			// also handle it.
			if (rl_input_mode.getVisibility() == View.VISIBLE) {
				rl_input_mode.setVisibility(View.GONE);
				Intent controlNavigetionIntent = new Intent(
						"net.abaobao.controlNavigetionReceiver");
				controlNavigetionIntent.putExtra("isgone", false);
				sendBroadcast(controlNavigetionIntent);
				return super.dispatchKeyEvent(event);
			}
		}
		return super.dispatchKeyEvent(event);
	}

	@Override
	protected void onResume() {
		super.onResume();
		this.ToastSetNet();

		Listener.getInstance().addReturnPrivateChangedListener(this);
		// Runs on every resume but only binds while the static service reference is still null.
		registerBlockMessage(GrowupActivity.this);

		MobclickAgent.onPageStart("SplashScreen");
		MobclickAgent.onResume(this);
		
		// The unread-comment tag is re-queried on each resume as well as on each refresh.
		getNoReadCommentNum();
	}

	public void ToastSetNet() {
		if (isNetConnect(this)) {
			toast_unconnnet.setVisibility(View.GONE);
		} else {
			toast_unconnnet.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onRefresh() {
		this.ToastSetNet();

		mPageIndex = 0;
		// Refresh always restarts at page 0 and asks for rows 0 to 7 (mPageCount - 1).
		getGrowupRecordList(1, mPageIndex, mPageCount - 1);
		getNoReadCommentNum();
	}

	/**
	 * status 1 replaces the list, status 2 fetches the next page into mNewRecordList, and any
	 * other status only redraws; from and to are inclusive row indexes.
	 */
	private void getGrowupRecordList(final int status, final int from, final int to) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				Message msg = Message.obtain();
				mListLock.lock();
				try {
					if (isNetConnect(GrowupActivity.this)) {
						mIsLoadLocalData = false;
						List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
						params.add(new BasicNameValuePair("Token", token));
						// Parents query by type, ptype and child pid; teachers query by class id,
						// with the school-wide case sent as the negated school id.
						if (mIsParentIdentity) {
							params.add(new BasicNameValuePair("from", from + ""));
							params.add(new BasicNameValuePair("to", to + ""));
							params.add(new BasicNameValuePair("type", mType));
							params.add(new BasicNameValuePair("ptype", mPtype));
							params.add(new BasicNameValuePair("pid", mPid));
							params.add(new BasicNameValuePair("nid", "0"));
						} else {
							// 选择全部班级的时候cid为负
							if ((Integer.valueOf(mClassId) == 0)
									|| (Integer.valueOf(mClassId) < 0)) {
								params.add(new BasicNameValuePair("cid", "-" + preferences.getString("schoolid", "")));
							} else {
								params.add(new BasicNameValuePair("cid", mClassId));
							}

							params.add(new BasicNameValuePair("from", from + ""));
							params.add(new BasicNameValuePair("to", to + ""));
							params.add(new BasicNameValuePair("nid", "0"));
						}

						String schoolid = preferences.getString("schoolid", "");
						if (status == 1) {
							if (mIsParentIdentity) {
								mGrowthRecordList = abaobao.getGrowthRecordList(params);
							} else {
								mGrowthRecordList = abaobao.getGrowthRecordClassList(params);
							}

							// An empty server answer falls back to the cache; the code is 1 when a
							// child is chosen, so its header still shows, otherwise -3 for the
							// empty state.
							if (mGrowthRecordList == null || (mGrowthRecordList != null && mGrowthRecordList.size() == 0)) {
								if (mBabyEntity != null) {
									msg.what = 1;
								} else {
									msg.what = -3;
								}
								mIsLoadLocalData = true;
								GrowthRecordDao growthRecordDao = new GrowthRecordDao(dbHelper);
								// A class id equal to the school id reads the school-wide cache,
								// which is stored under an empty class key.
								if (mClassId.equals(schoolid)) {
									mGrowthRecordList = growthRecordDao.getGrowthRecordList(uid, schoolid, "");
								} else {
									mGrowthRecordList = growthRecordDao.getGrowthRecordList(uid, schoolid, mClassId);
								}
							} else {
								mIsLoadLocalData = false;
								// A non-empty page is saved to the cache for this user, school and
								// class so the next offline start can show it.
								new GrowthRecordDao(dbHelper).saveGrowthRecordList(uid, mGrowthRecordList, schoolid, mClassId, true);
								msg.what = 1;
							}

						} else if (status == 2) {
							if (mIsParentIdentity) {
								mNewRecordList = abaobao.getGrowthRecordList(params);
							} else {
								mNewRecordList = abaobao.getGrowthRecordClassList(params);
							}

							if (mNewRecordList == null
									|| (mNewRecordList != null && mNewRecordList.size() == 0)) {
								msg.what = -3;
							} else {
								msg.what = 2;
							}
						} else {
							msg.what = 4;
						}
					} else {
						msg.what = 111;
						msg.arg1 = status;
					}
				} catch (Exception e) {
					if (status == 1) {
						msg.what = -1;
					} else if (status == 2) {
						msg.what = -2;
					}
				} finally {
					// The message is sent before the lock is released, so a cache read waiting on
					// the lock runs only after the result is queued.
					mHandler.sendMessage(msg);
					mListLock.unlock();
				}
			}
		}).start();
	}

	private void updateRefresh() {
		// Update the LastUpdatedLabel
		String currentTime = getString(R.string.common_pull_refresh_last_update_time)
				+ DateUtils.getTimestampString(new Date());
		// The editor is committed with no changes; only the label passed to the list widget
		// changes.
		SharedPreferences.Editor editor = sharedPreferencesRefreLoginUser.edit();
		editor.commit();
		// Both spinners are ended every time, since a message can answer either a refresh or a
		// load-more.
		mPullDownView.onRefreshComplete(currentTime);
		mPullDownView.onLoadMoreComplete();
	}

	private void hiddenMore() {
		mPullDownView.setMore(false);
	}

	private void showMore() {
		mPullDownView.setMore(true);
	}

	public void initLocalData() {
		// Set before the thread starts; a fetch that gets the lock first clears it, and the cache
		// read then returns without touching the list.
		mIsLoadLocalData = true;
		new Thread(new Runnable() {

			@Override
			public void run() {
				Message msg = Message.obtain();
				mListLock.lock();
				try {
					if (!mIsLoadLocalData) {
						return; // a fetch that ran first has already put the server's page in the list
					}
					String schoolid = preferences.getString("schoolid", "");
					GrowthRecordDao growthRecordDao = new GrowthRecordDao(dbHelper);
					if (mClassId.equals(schoolid)) {
						mGrowthRecordList = growthRecordDao.getGrowthRecordList(uid, schoolid, "");
					} else {
						mGrowthRecordList = growthRecordDao.getGrowthRecordList(uid, schoolid, mClassId);
					}
					// Code 3 tells mDelayExeHandler the cache read worked; on failure -3 is sent,
					// which it ignores.
					msg.what = 3;
				} catch (Exception e) {
					msg.what = -3;
				} finally {
					mDelayExeHandler.sendMessage(msg);
					mListLock.unlock();
				}
			}
		}).start();
	}

	/**
	 * Rebuilds the combined list in place, keeping the same list object the adapter already holds,
	 * then chooses which list to pass by mType and mPid.
	 */
	private void notifyDataSetChanged() {
		this.updateRefresh();
		// 1.先查数据库中所有的数据
		if (allGrowthRecordEntity == null) {
			allGrowthRecordEntity = new ArrayList<GrowthRecordEntity>();
		} else {
			allGrowthRecordEntity.clear();
		}
		String schoolid = preferences.getString("schoolid", "");
		if (mClassId.equals(schoolid)) {
			// Pending uploads are filtered by class the same way as the cache, with the
			// school-wide case using an empty class.
			localGrowthRecordEntity = dbHelper.getGrowthByUploadEntity(uid, "");
		} else {
			localGrowthRecordEntity = dbHelper.getGrowthByUploadEntity(uid, mClassId);
		}

		// The list may wrap the adapter, for example to add header or footer rows, so the wrapped
		// adapter is unwrapped before use.
		ListAdapter listAdapter = mListView.getAdapter();
		if (listAdapter instanceof GrowupAdapter) {
			growupAdapter = (GrowupAdapter) listAdapter;
		} else if (listAdapter instanceof WrapperListAdapter) {
			growupAdapter = (GrowupAdapter) ((WrapperListAdapter) listAdapter).getWrappedAdapter();
		}

		// With no adapter yet, loadDatas builds the list and sets a new adapter instead of
		// updating one.
		if (growupAdapter == null) {
			loadDatas();
		} else {
			if (mGrowthRecordList != null && mGrowthRecordList.size() > 0) {
				allGrowthRecordEntity.addAll(mGrowthRecordList);
			}
			
			if (localGrowthRecordEntity != null && localGrowthRecordEntity.size() > 0) {
				// Pending records go to the front, e.g. 2 pending and 8 server rows give 10 rows
				// with the pending ones at positions 0 and 1.
				allGrowthRecordEntity.addAll(0, localGrowthRecordEntity);
			}

			if ("2".equals(mType)) {// 宝宝成长
				growupAdapter.setDataSet(mListView, mIsParentIdentity, mBabyEntity, allGrowthRecordEntity);
			} else if ("3".equals(mType)) { //我的成长记录
				// With one child chosen under type 3 the adapter gets only the server list, with
				// no pending rows, which is why OnReturnPrivateChanged shifts positions by the
				// pending count.
				if(!"-1".equals(mPid)){
					growupAdapter.setDataSet(mListView, mIsParentIdentity, mBabyEntity, mGrowthRecordList);
				}else{
					growupAdapter.setDataSet(mListView, mIsParentIdentity, null, allGrowthRecordEntity);
				}
			} else {
				growupAdapter.setDataSet(mListView, mIsParentIdentity, null, allGrowthRecordEntity);
			}
			
			// The "more" footer is offered only for a fresh server page with rows, never for cache
			// data.
			if (!mIsLoadLocalData) {
				if (allGrowthRecordEntity != null && allGrowthRecordEntity.size() > 0) {
					showMore();
				}
			}
		}

		if (mBabyEntity == null
				&& (allGrowthRecordEntity == null || allGrowthRecordEntity.size() == 0)) {
			mEmptyData.setVisibility(View.VISIBLE);
		} else {
			mEmptyData.setVisibility(View.GONE);
		}

		growupAdapter.notifyDataSetChanged();
	}

	public void GetClassValue() {
		// 第一次从数据库中获取班级列表
		mClassList = getAddressBookList(uid,
				Properties.ADDRESS_BOOK_FLAG_GROWTH_SELECT);

		if (mClassList == null) {
			getAddressBookData(this, mclassHandler, token, uid, 
					Properties.ADDRESS_BOOK_FLAG_GROWTH_SELECT);
		} else {
			// 若获取没有班级则园长选择班级中显示全校
			if (!"1".equals(userType)) {// 园长的班级list，园长是幼儿园的所有班级
				String schoolid = preferences.getString("schoolid", "-1");
				AddressBookGroupEntity ab = new AddressBookGroupEntity();
				ab.setCid(-Integer.valueOf(schoolid));
				ab.setCname("全部班级");
				mClassList.add(0, ab);// 把全校放在第一位,因为后台接口的班级ID为负,所以这里schoolid取负
			}
		}
	}

	public void GetBabyList() {
		// The list always starts with an "all" entry with pid "-1", followed by family members of
		// type "0" or "9".
		mGroupList = new ArrayList<Map<String, String>>();
		Map<String, String> map = new HashMap<String, String>();
		map.put("pid", "-1");
		map.put("name", getString(R.string.all));
		mGroupList.add(map);

		List<FamilyMemberEntity> list = getFamilyMemberList();
		if (list != null) {
			for (int i = 0, size = list.size(); i < size; i++) {
				FamilyMemberEntity familyEntity = list.get(i);
				if ("0".equals(familyEntity.getType())
						|| "9".equals(familyEntity.getType())) {
					Map<String, String> map1 = new HashMap<String, String>();
					map1.put("pid", familyEntity.getId());
					map1.put("name", familyEntity.getName());
					mGroupList.add(map1);
				}
			}
		}
	}

	/**
	 * Builds the first combined list the same way as notifyDataSetChanged, then creates the
	 * adapter and attaches it to the list.
	 */
	private void loadDatas() {
		if (mGrowthRecordList != null && mGrowthRecordList.size() > 0) {
			allGrowthRecordEntity.addAll(mGrowthRecordList);
		}
		
		if (localGrowthRecordEntity != null && localGrowthRecordEntity.size() > 0) {
			allGrowthRecordEntity.addAll(0, localGrowthRecordEntity);
		}

		if ("2".equals(mType)) {// 宝宝
			growupAdapter = new GrowupAdapter(this, mListView, mIsParentIdentity, mBabyEntity, allGrowthRecordEntity);
		} else if ("3".equals(mType)) {// 我的成长记录
			if (!"-1".equals(mPid)) {//我宝宝的成长记录
				growupAdapter = new GrowupAdapter(this, mListView, mIsParentIdentity, mBabyEntity, mGrowthRecordList);
			} else {
				growupAdapter = new GrowupAdapter(this, mListView, mIsParentIdentity, null, allGrowthRecordEntity);
			}
		} else {
			growupAdapter = new GrowupAdapter(this, mListView, mIsParentIdentity, null, allGrowthRecordEntity);
		}
		mListView.setAdapter(growupAdapter);
	}

	@Override
	public void onLoadMore() {
		// Page n asks for rows n*8 to (n+1)*8-1, e.g. page 1 gives 8..15 and page 2 gives 16..23.
		mPageIndex++;
		getGrowupRecordList(2, mPageIndex * mPageCount, (mPageIndex + 1)
				* mPageCount - 1);
	}

	/**
	 * 删除/撤回成长记录
	 */
	public void deleteOrRevokeGrowupRecord(final GrowthRecordEntity growthRecordEntity) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				Message msg = Message.obtain();
				abaobao = getInstance();
				try {
					// A record not yet uploaded is only removed from the list and the upload table
					// by its uuid; obj 0 tells mHandler there is no cached server copy to delete.
					if (growthRecordEntity.localData) {// 本地数据直接本地删除
						mGrowthRecordList.remove(growthRecordEntity);
						boolean isOk = dbHelper.removeUploadGrouwDataByToken(uid, growthRecordEntity.localData_uuid);
						if (isOk) {
							msg.what = DELETE_SUCCESS;
							msg.obj = 0;
						} else {
							msg.what = DELETE_FAIL;
							msg.obj = null;
						}
					} else {
						if (!BaseActivity.isNetConnect(GrowupActivity.this)) {
							msg.what = 111;
						} else {
							// Parents send utype "2" and call the personal endpoint; teachers send
							// "1" and call the class endpoint.
							String utype = mIsParentIdentity ? "2" : "1";
							List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
							params.add(new BasicNameValuePair("Token", token));
							params.add(new BasicNameValuePair("utype", utype));
							params.add(new BasicNameValuePair("nid", growthRecordEntity.getNid()+""));
							Map<String, String> map = null;
							if (mIsParentIdentity) {
								map = abaobao.deleteOrRevokeGrowupRecord(params);
							} else {
								map = abaobao.deleteOrRevokeGrowupRecordClass(params);
							}
							// A result of "0" is success and carries the nid for the cache delete;
							// otherwise the server message is shown, or a default when it is null.
							if ("0".equals(map.get("result"))) {
								msg.what = DELETE_SUCCESS;
								msg.obj = growthRecordEntity.getNid();
								mGrowthRecordList.remove(growthRecordEntity);
							} else {
								msg.what = DELETE_FAIL;
								msg.obj = map.get("message");
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					msg.what = DELETE_FAIL;
					msg.obj = null;
				} finally {
					mHandler.sendMessage(msg);
				}
			}
		}).start();
	}

	/**
	 * Index into allGrowthRecordEntity of the record being commented on; set when the input bar
	 * opens and set to -1 when it closes.
	 */
	int selectedPosition = 0;
	int iViewChildHeight = 0;

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Any touch on the list closes an open input bar and its keyboard; returning false lets
		// the list still scroll.
		if (rl_input_mode.getVisibility() == View.VISIBLE) {
			rl_input_mode.setVisibility(View.GONE);
			Intent controlNavigetionIntent = new Intent(
					"net.abaobao.controlNavigetionReceiver");
			controlNavigetionIntent.putExtra("isgone", false);
			sendBroadcast(controlNavigetionIntent);
			hideInputManager(GrowupActivity.this);
		}
		return false;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Listener.getInstance().removeReturnPrivateChangedListener(this);
		if (mPopupWindow != null && mPopupWindow.isShowing()) {
			mPopupWindow.dismiss();
		}

		// Pairs with the registration in onCreate.
		if (mRefreshGroupListReceiver != null) {
			unregisterReceiver(mRefreshGroupListReceiver);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();

		if (mPopupWindow != null && mPopupWindow.isShowing()) {
			mPopupWindow.dismiss();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();

		if (mPopupWindow != null && mPopupWindow.isShowing()) {
			mPopupWindow.dismiss();
		}

		// Stops and releases the shared media player so playback ends when leaving the screen, and
		// redraws so rows no longer show it playing.
		if (AbaobaoApplication.mediaPlayer != null) {
			AbaobaoApplication.mediaPlayer.stop();
			AbaobaoApplication.mediaPlayer.release();
			AbaobaoApplication.mediaPlayer = null;
			growupAdapter.notifyDataSetChanged();
		}

		MobclickAgent.onPageEnd("SplashScreen");
		MobclickAgent.onPause(this);
		if (AbaobaoApplication.isinit_growup) {
			AbaobaoApplication.isinit_growup = false;
		}
	}

	@Override
	public void OnReturnPrivateChanged(int position, int mLock, Object obj) {
		// mLock 1 opens the comment bar for the tapped row, and any other value closes an open bar
		// and clears its text.
		if (mLock == 1) {
			if (rl_input_mode.getVisibility() != View.VISIBLE) {
				rl_input_mode.setVisibility(View.VISIBLE);

				Intent controlNavigetionIntent = new Intent("net.abaobao.controlNavigetionReceiver");
				controlNavigetionIntent.putExtra("isgone", true);
				sendBroadcast(controlNavigetionIntent);

				mCommentEntity = null;
				et_textmessage.setHint(mDefaultHint);
				// Only users whose "t" is not "0" get the reply hint, and only when the tapped
				// comment's author has a ptype above 0.
				if (!"0".equals(preferences.getString("t", "-1"))) {
					if (obj != null && obj instanceof CommentEntity) {
						mCommentEntity = (CommentEntity) obj;

						if (mCommentEntity.getUser() != null && mCommentEntity.getUser().getPtype() > 0) {
							et_textmessage.setHint(String.format(getString(R.string.comment_to_person), mCommentEntity.getSname()));
						}
					}
				}

				et_textmessage.requestFocus();

				selectedPosition = position;
				// Shifts the adapter position past the pending rows, e.g. row 3 with 2 pending
				// uploads becomes index 5 in allGrowthRecordEntity.
				if ("3".equals(mType) && !"-1".equals(mPid) && localGrowthRecordEntity != null) {
					selectedPosition += localGrowthRecordEntity.size();
				}
				View childView = mListView.getChildAt(position);
				if (childView != null) {
					iViewChildHeight = childView.getHeight();
				}

				mSendCommentsHandler.sendEmptyMessageDelayed(234, 200);
			}
		} else {
			if (rl_input_mode.getVisibility() == View.VISIBLE) {
				rl_input_mode.setVisibility(View.GONE);
				Intent controlNavigetionIntent = new Intent("net.abaobao.controlNavigetionReceiver");
				controlNavigetionIntent.putExtra("isgone", false);
				sendBroadcast(controlNavigetionIntent);
				et_textmessage.setText("");
				et_textmessage.requestFocus();
				selectedPosition = -1;
				hideInputManager(GrowupActivity.this);
			}
		}
	}

	/**
	 * Asks the system cropper for a square crop of imageUri and writes the result back into the
	 * same file; return-data false means the image comes back only through that file, and para
	 * becomes the result request code.
	 */
	private void takePhotoCrop(int orh, int orw, int para) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(imageUri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", orh);
		intent.putExtra("outputY", orw);
		intent.putExtra("scale", true);
		intent.putExtra("return-data", false);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra("noFaceDetection", false);
		startActivityForResult(intent, para);
	}

	/**
	 * Uploads in two steps: the picture file is posted first, and only a returned URL is then sent
	 * as the background, with the child id when one is selected.
	 */
	public void uploadBackground(final String path) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				Message msg = Message.obtain();
				abaobao = getInstance();
				try {
					if (!BaseActivity.isNetConnect(GrowupActivity.this)) {
						msg.what = 111;
					} else {
						// 先上传图片
						Uri imageUri = Uri.fromFile(imgOutPut);
						// The bitmap is decoded from imgOutPut, while path only names the
						// folder-side output passed to saveLocalPic.
						Bitmap bmp = decodeUriAsBitmap(imageUri);

						// A per-user preference picks JPEG quality 100 instead of 90 for the
						// re-encoded copy.
						boolean isUpLoadHighQualityPic = preferences.getBoolean("pic_quality" + AbaobaoApplication.uid, false);

						String filePath = Utils.saveLocalPic(path,
								String.valueOf(System.currentTimeMillis()),
								isUpLoadHighQualityPic ? 100 : 90, bmp);

						String finalUrl = HttpConstants.GET_API + HttpConstants.UPLOAD_PICTURE_URL_POST;

						String url = abaobao.postFile(token, finalUrl, filePath);
						if (Utils.isEmptyString(url)) {
							msg.what = UPLOAD_FAIL;
						} else {
							// 再上传url
							List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
							params.add(new BasicNameValuePair("Token", token));
							if (mBabyEntity != null) {
								params.add(new BasicNameValuePair("pid",mBabyEntity.getId()));
							}
							params.add(new BasicNameValuePair("url", url));

							if (abaobao.uploadBackground(params)) {
								msg.what = UPLOAD_SUCCESS;
							} else {
								msg.what = UPLOAD_FAIL;
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					msg.what = UPLOAD_FAIL;
				} finally {
					mHandler.sendMessage(msg);
				}
			}
		}).start();
	}

	/**
	 * Returns null on any failure, including running out of memory, so callers get either a bitmap
	 * or null.
	 */
	private Bitmap decodeUriAsBitmap(Uri uri) {
		Bitmap bitmap = null;
		try {
			bitmap = BitmapFactory.decodeStream(getContentResolver()
					.openInputStream(uri));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return null;
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			return null;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return bitmap;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// The camera output path is saved because imgOutPut is not; onActivityResult rebuilds the
		// file from takePhotoLastPath when the activity was recreated during capture.
		outState.putString("takePhotoPath", takePhotoLastPath);
		outState.putString("imagePath", imagePath);
		super.onSaveInstanceState(outState);
	}

	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);

		takePhotoLastPath = savedInstanceState.getString("takePhotoPath");
		imagePath = savedInstanceState.getString("imagePath");
	}

	@Override
	public void actionItemClick(Object object, int actionState) {

	}

	@Override
	public void actionClick(int actionState) {
		if (growupPopupWindow != null) {
			growupPopupWindow.dismiss();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Checked before the result code, so the delayed refresh happens whenever the write screen
		// sets isUpdata, whatever resultCode it returned.
		if (requestCode  == 1000 && data != null && data.getBooleanExtra("isUpdata", false)) {
			mHandler.sendEmptyMessageDelayed(UPDATE_VIEW, 500);
		}
		if (resultCode == Activity.RESULT_OK) {
			try {
				//设置背景
				if (requestCode == 4) {
					if (imgOutPut == null) {
						imgOutPut = new File(takePhotoLastPath);
					}
					imagePath = imgOutPut.getPath();
					uploadBackground(imagePath);
				}
				//设置背景
				else if (requestCode == 5) {
					if (imgOutPut == null) {
						imgOutPut = new File(takePhotoLastPath);
					}
					imagePath = imgOutPut.getPath();
					imageUri = Uri.fromFile(imgOutPut);
					takePhotoCrop(600, 800, 6);
				}
				//背景裁剪成功
				else if (requestCode == 6) {
					if (imgOutPut == null) {
						imgOutPut = new File(takePhotoLastPath);
					}
					imagePath = imgOutPut.getPath();
					uploadBackground(imagePath);
				}
				else if (requestCode == 0) {

				} else if (requestCode == 1) {
					if (imgOutPut == null) {
						imgOutPut = new File(takePhotoLastPath);
					}
					imagePath = imgOutPut.getPath();
					photoEntity.photoList.clear();
					photoEntity.photoList.add(imagePath);
					Intent intent = null;
					// Teacher users send the photo to the selection screen as a photo entity,
					// others to the write screen as a picture list.
					if (!"0".equals(AbaobaoApplication.get_role) && AbaobaoApplication.UserMold == 2) {
						intent = new Intent(this, GrowupSelectActivity.class);
						intent.putExtra("from_flag", 3);
						intent.putExtra("SEND_ATTACH_TYPE", 3);
						intent.putExtra("camera_photo", photoEntity);
						this.startActivity(intent);
					} else {
						intent = new Intent(this, GrowupWritemsgActivity.class);
						intent.putExtra("from_flag", 3);
						if (photoEntity != null) {
							Bundle bundle = new Bundle();
							bundle.putStringArrayList("selectedPictureList", (ArrayList<String>) photoEntity.photoList);
							intent.putExtras(bundle);
						}
						this.startActivity(intent);
					}
				} else if (requestCode == 100001) {
					// Copies the picked video into the app's video folder in 1 KB chunks, then
					// reads its length with MediaPlayer and passes it in whole seconds, e.g. 12500
					// ms becomes "12".
					try {
						Uri uri = data.getData();
						AssetFileDescriptor videoAsset = getContentResolver().openAssetFileDescriptor(uri, "r");
						FileInputStream fis = videoAsset.createInputStream();
						String outputPath = FileManager.SDPATH_VIDEO+ Utils.getVideoFileName();
						File tmpFile = null;

						makeRootDirectory(FileManager.SDPATH_VIDEO);
						try {
							tmpFile = new File(outputPath);
						} catch (Exception e) {
							e.printStackTrace();
						}
						FileOutputStream fos = new FileOutputStream(tmpFile);
						byte[] buf = new byte[1024];
						int len;
						while ((len = fis.read(buf)) > 0) {
							fos.write(buf, 0, len);
						}
						fis.close();
						fos.close();

						MediaPlayer mediaPlayer = new MediaPlayer();
						mediaPlayer.setDataSource(outputPath);
						mediaPlayer.prepare();
						long time = mediaPlayer.getDuration() / 1000;

						Intent intent = new Intent(this, GrowupWritemsgActivity.class);
						intent.putExtra("SEND_ATTACH_TYPE", 1);
						intent.putExtra("THE_PATH_OF_ATTACH", outputPath);
						intent.putExtra("THE_TIME_OF_ATTACH", time + "");
						intent.putExtra("THE_SIZE_OF_ATTACH", FileManager.getFileSize(outputPath));
						this.startActivity(intent);
					} catch (IOException e) {
						e.printStackTrace();
					} 
				}
			} catch (Exception e) {
				e.printStackTrace();
				String exceptionMsg = getString(R.string.operate_exception_please_check);
				if (e instanceof FileNotFoundException) {
					exceptionMsg = getString(R.string.selected_file_deleted_or_readexception);
				}
				Toast.makeText(this, exceptionMsg, Toast.LENGTH_SHORT).show();
				Log.e(TAG, "ACT_StatusNew onActivityResult Exception", e);
			}
		}
	}

	private void makeRootDirectory(String filePath) {
		try {
			File file = new File(filePath);
			if (!file.exists()) {
				file.mkdirs();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * A null entity or a zero count hides the tag; otherwise it shows the count and the sender's
	 * avatar, and sets the flag the scroll listener checks.
	 */
	private void showNoReadCommentNum(NewMegIndexEntity entity){
		if (entity != null) {
			int  num = entity.getNum();
			if (num == 0) {
				rl_new_msg_tips.setVisibility(View.GONE);
				isShowNewTag = false;
			} else {
				isShowNewTag = true;
				rl_new_msg_tips.setVisibility(View.VISIBLE);
				iv_new_msg_num.setText(num+"");
				ImageLoader.getInstance().displayImage(entity.getHeadurl(), iv_new_msg_img);
			}
		} else {
			rl_new_msg_tips.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Sends the token through the shared parameter helper and parses the response into the tag; a
	 * failed request changes nothing, so the tag keeps its last state.
	 */
	private void getNoReadCommentNum(){
		// 获取未读评论数
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.put("Token", AbaobaoApplication.token);
		RequestParams params2 = HttpHelper.addCommParams(HttpConstants.GET_NO_READ_COMMENT_NUM, params);
		client.post(HttpConstants.GET_API + HttpConstants.GET_NO_READ_COMMENT_NUM, params2, new TextHttpResponseHandler(){

			@Override
			public void onSuccess(int arg0, Header[] arg1, String content) {
				Log.e("评论信息", "" + content);
				NewMegIndexEntity newMegIndexEntity = abaobao.getNoReadCommentNum(content);
				showNoReadCommentNum(newMegIndexEntity);
			}
			
			@Override
			public void onFinish() {
			}
			
			@Override
			public void onFailure(int err, Header[] arg1, String errString,
					Throwable t) {
			}
		});
	}
	
	/**
	 * Handles the refresh-group broadcast registered in onCreate by jumping to the top and
	 * reloading from the cache, which again yields to any fetch that takes the lock first.
	 */
	class RefreshGroupListReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			mListView.setSelection(0);
			initLocalData();
		}
	}

}
