/*
 * Shows a paged timeline of growth records for the user whose uid is stored in preferences. It
 * also lets the user comment on a record and replace the baby background photo. Pull-to-refresh
 * and load-more start worker threads that fetch a page one request at a time under
 * mCommunicateServerLock. Those threads post result codes to mHandler, which merges the data on
 * the UI thread and feeds it to the list adapter. Comments are posted the same way through
 * mSendCommentsHandler. Picking or taking a background photo goes through startActivityForResult,
 * then onActivityResult, then (after an optional crop) uploadBackground.
 */
package net.calririo.student;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.WrapperListAdapter;

import java.io.File;
import java.io.FileNotFoundException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.calririo.adapter.Baby_time_lineAdapter;
import net.calririo.common.KDPullDownListView;
import net.calririo.common.KDPullDownListView.OnRefreshListioner;
import net.calririo.entities.CameraPhotoList;
import net.calririo.entities.CommentEntity;
import net.calririo.entities.FamilyMemberEntity;
import net.calririo.entities.GrowthRecordEntity;
import net.calririo.entities.UserEntity;
import net.calririo.http.HttpConstants;
import net.calririo.interfaces.Listener;
import net.calririo.interfaces.OnReturnGrownListener;
import net.calririo.utils.FileManager;
import net.calririo.utils.Utils;
import net.calririo.view.utils.ActionSheetDialog;
import net.calririo.view.utils.ActionSheetDialog.OnSheetItemClickListener;
import net.calririo.view.utils.ActionSheetDialog.SheetItemColor;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ParentBabyTimeLineActivity extends BaseActivity implements
		OnClickListener, OnRefreshListioner, OnScrollListener,
		OnReturnGrownListener, OnTouchListener {

	private static final String TAG = "ParentBabyTimeLineActivity";

	
	private ImageView mIvBack;


	
	private TextView mTvTitle;
	private ListView mListView;
	private KDPullDownListView mPullDownView;
	private View mEmptyData;

	private RelativeLayout rl_input_mode;

	/**
	 * Assigned in initFindViews; being static, each new instance of this activity overwrites the
	 * same field.
	 */
	public static ImageView btn_send; // 发送信息

	public static EditText et_textmessage; // 输入框要发的信息
		
	/**
	 * Read from the "uid" preference in initViewsValue and sent as the "uid" parameter of every
	 * timeline request; gotoParentPage also falls back to it.
	 */
	private String mUid;

	/**
	 * Replaced whole by a refresh on the worker thread, and extended on the UI thread by mHandler
	 * case 2 with mNewRecordList.
	 */
	private List<GrowthRecordEntity> mBabyTimeLineList;

	/**
	 * Holds the page returned by the latest load-more, until case 2 appends it.
	 */
	private List<GrowthRecordEntity> mNewRecordList;

	/**
	 * Rebuilt from preferences at the start of each refresh fetch and handed to the adapter
	 * together with the records.
	 */
	private FamilyMemberEntity mBabyEntity;
	
	/**
	 * Each getBabyTimeLineList thread holds this lock for its whole request, so fetches run one
	 * after another rather than writing the lists at the same time.
	 */
	private Object mCommunicateServerLock = new Object();
			
	/**
	 * Page size; a refresh asks for rows from 0 to 9, so from and to are both inclusive.
	 */
	private int mPageCount = 10;
	
	/**
	 * Zero-based page number. onRefresh resets it, onLoadMore raises it, and a failed load-more
	 * (what == -2, or what == 111 with arg1 == 2) lowers it again.
	 */
	private int mPageIndex = 0;
	
	/**
	 * Target file of the current capture or crop; onActivityResult rebuilds it from
	 * takePhotoLastPath when it is null.
	 */
	File imgOutPut;

	/**
	 * Uri of imgOutPut, used as both the input and the output of the crop intents.
	 */
	private Uri imageUri;

	/**
	 * Result codes that uploadBackground posts to mHandler; no case matches them, so for these
	 * only updateRefresh runs.
	 */
	private static final int UPLOAD_BACKGROUND_SUCCESS = 1002;
	private static final int UPLOAD_FAIL = -1002;

	String imagePath;

	/**
	 * Refreshed from the "usermold" preference on each fetch.
	 */
	int usermold;

	/**
	 * Holds the single captured photo path for request code 1.
	 */
	CameraPhotoList photoEntity = new CameraPhotoList();

	@SuppressLint("HandlerLeak")
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			updateRefresh();

			switch (msg.what) {
			case 1:
				//根据具本的请求刷新界面,如查未取到数据
				if (ParentBabyTimeLineActivity.this.mBabyEntity == null&&(ParentBabyTimeLineActivity.this.mBabyTimeLineList == null||ParentBabyTimeLineActivity.this.mBabyTimeLineList.size()==0)) {
					ParentBabyTimeLineActivity.this.mEmptyData.setVisibility(View.VISIBLE);
				} else {
					ParentBabyTimeLineActivity.this.mEmptyData.setVisibility(View.GONE);
				}
				notifyDataSetChanged();
				break;
			case 2:
				// A null list is created here so that a load-more result arriving before any
				// refresh data can still be appended.
				if (mNewRecordList != null && mNewRecordList.size() > 0) {
					if (mBabyTimeLineList == null)
						mBabyTimeLineList = new ArrayList<GrowthRecordEntity>();
					mBabyTimeLineList.addAll(mNewRecordList);
				}
				notifyDataSetChanged();
				break;
			case -3:

				if (ParentBabyTimeLineActivity.this.mBabyEntity == null&&(ParentBabyTimeLineActivity.this.mBabyTimeLineList == null||ParentBabyTimeLineActivity.this.mBabyTimeLineList.size()==0)) {
					ParentBabyTimeLineActivity.this.mEmptyData.setVisibility(View.VISIBLE);
				} else {
					ParentBabyTimeLineActivity.this.mEmptyData.setVisibility(View.GONE);
				}
				notifyDataSetChanged();

				// Must come after notifyDataSetChanged, which calls showMore; reversed, the footer
				// would end up visible after an empty page.
				hiddenMore();
				break;
			case -2:
				// 加载更多失败，页码回退
				mPageIndex--;
				show_net_prompt(getString(R.string.conn_timeout));
				break;
			case 6:
				notifyDataSetChanged();

				break;
			case 111:
				// arg1 carries the request status, and only a failed load-more (status 2) rolls
				// the page back.
				if (msg.arg1 == 2)
					mPageIndex--;
				show_net_prompt(getString(R.string.no_connection));
				break;
			case -1:
				show_net_prompt(getString(R.string.conn_timeout));
				break;
			default:
				break;
			}
		}
	};
	// 发送评论结果处理
	@SuppressLint("HandlerLeak")
	Handler mSendCommentsHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (topProgressDialog != null && topProgressDialog.isShowing())
				topProgressDialog.dismiss();
			switch (msg.what) {
			case 111:
				show_net_prompt(getString(R.string.no_connection));
				break;

			case -1:
				show_net_prompt(getString(R.string.conn_timeout));
				break;
			case 4:
				// msg.arg1 is the record position captured when send was pressed, not the current
				// commentPosition.
				int commentPosition = msg.arg1;
				CommentEntity _entity = new CommentEntity();
				_entity.setNid(mBabyTimeLineList.get(commentPosition).getNid());
				// Reads the input box at result time, so the local copy shows whatever text the
				// box holds now.
				_entity.setContent(et_textmessage.getText().toString());
				_entity.setUid(preferences.getString("uid", ""));
				UserEntity __entity2 = new UserEntity();
				__entity2.setUid(preferences.getString("uid", ""));
				__entity2.setSname(AbaobaoApplication.user_name);
				_entity.setUser(__entity2);
				// Builds a comma-separated id list from the entity's nid, which here is the
				// record's nid. For example, commentids "12" with a non-empty comment list and nid
				// 7 becomes "12,7"; an empty list gets no leading comma.
				StringBuffer sb = new StringBuffer();
				if (mBabyTimeLineList
						.get(commentPosition)
						.getCommentList().size() == 0)
					sb.append(_entity.getNid());
				else {
					String str1 = "," + _entity.getNid();
					sb.append(str1);
				}
				mBabyTimeLineList
						.get(commentPosition)
						.setCnum(mBabyTimeLineList
								.get(commentPosition).getCnum() + 1);
				mBabyTimeLineList
						.get(commentPosition)
						.setCommentids(
								mBabyTimeLineList
										.get(commentPosition).getCommentids()
										+ sb.toString());
				mBabyTimeLineList.get(commentPosition)
						.getCommentList().add(_entity);
				et_textmessage.setText("");
				rl_input_mode.setVisibility(View.GONE);
				// The first comment on a record reloads the whole timeline, while later comments
				// only redraw the list.
				if (mBabyTimeLineList.get(commentPosition).getCommentList().size() == 1) {
					onRefresh();
				} else {
					notifyDataSetChanged();
				}
				hideInputManager(ParentBabyTimeLineActivity.this);// 隐藏软键盘
				break;
			case 234:// 点击评论的时候 显示软键盘
				showInputManager(et_textmessage);
				break;
			}
		}
	};

	/**
	 * Has no message handling; it is used only to post or delay runnables onto the thread that
	 * built the activity.
	 */
	Handler mDelayExeHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
		}
	};



	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (resultCode == RESULT_OK) {
			try {
				if (requestCode == 4) {// 图片
					if (imgOutPut == null)
						imgOutPut = new File(takePhotoLastPath);
					imagePath = imgOutPut.getPath();
					uploadBackground(imagePath);
				}else if (requestCode == 5) {// 拍照
					if (imgOutPut == null)
						imgOutPut = new File(takePhotoLastPath);
					imagePath = imgOutPut.getPath();
					imageUri = Uri.fromFile(imgOutPut);
					// Asks the crop to write a 400 by 800 image back to imageUri, while
					// takePhotoCrop fixes the aspect at 1:1.
					takePhotoCrop(400, 800, 6);
				} else if (requestCode == 6) {// 裁剪
					if (imgOutPut == null)
						imgOutPut = new File(takePhotoLastPath);
					imagePath = imgOutPut.getPath();
					uploadBackground(imagePath);
				} else if (requestCode != 0 && requestCode == 1) {
					// 从相机返回的数据
					if (imgOutPut == null)
						imgOutPut = new File(takePhotoLastPath);
					imagePath = imgOutPut.getPath();
					photoEntity.photoList.clear();
					photoEntity.photoList.add(imagePath);
					// Role "0", or any UserMold other than 2, goes to the writing screen with the
					// path list; otherwise the select screen receives the whole photoEntity.
					if ("0".equals(AbaobaoApplication.get_role)
							|| AbaobaoApplication.UserMold != 2) {
						Intent intent = new Intent(this,
								GrowupWritemsgActivity.class);
						intent.putExtra("from_flag", 3);
						if (photoEntity != null) {// 照片
							Bundle args = new Bundle();
							args.putStringArrayList(
									"selectedPictureList",
									(ArrayList<String>) photoEntity.photoList);
							intent.putExtras(args);
						}
						this.startActivity(intent);
					} else {
						Intent intent = new Intent(this,
								GrowupSelectActivity.class);
						intent.putExtra("from_flag", 3);
						intent.putExtra("SEND_ATTACH_TYPE", 3);
						intent.putExtra("camera_photo", photoEntity);
						this.startActivity(intent);
					}
				}
				// Runs for any OK result, including codes not handled above, and fetches the next
				// page 1.5 seconds later.
				this.onLoadMore();
			} catch (Exception e) {
				e.printStackTrace();
				String text = getString(R.string.operate_exception_please_check);
				// A deleted or unreadable file gets its own message; every other exception gets
				// the generic one.
				if (e instanceof FileNotFoundException) {
					text = getString(R.string.selected_file_deleted_or_readexception);
				}
				Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.baby_time_line);
		initFindViews();
		initViewsEvent();
		initViewsValue();
		mListView.invalidateViews();
		mListView.setSelection(0);
		mPullDownView.refresh();
	}

	public void initFindViews() {
		this.mIvBack = (ImageView) this.findViewById(R.id.ivBack);
		this.mTvTitle = (TextView) findViewById(R.id.tvTitle);
		mPullDownView = (KDPullDownListView) findViewById(R.id.pull_list);
		// The list view belongs to the pull-down widget; it is not inflated separately.
		mListView = mPullDownView.mListView;
		mListView.setDividerHeight(0);
		mEmptyData = findViewById(R.id.tv_empty_data);
		rl_input_mode = (RelativeLayout) findViewById(R.id.rl_input_mode);
		btn_send = (ImageView) findViewById(R.id.btn_send);
		et_textmessage = (EditText) findViewById(R.id.et_textmessage);
		
	}

	public void initViewsValue() {
		this.mTvTitle.setText(R.string.my_baby_timeline);
		getIntent();
		// mUid must be set before the first fetch runs, because every request sends it.
		mUid = preferences.getString("uid", "");
		preferences.getInt("isSelectIdentity",0);
		preferences.getString("t", "-1");
	}

	public void initViewsEvent() {
		this.mIvBack.setOnClickListener(this);
		mListView.setFastScrollEnabled(false);
		mListView.setScrollingCacheEnabled(true);
		mListView.setOnScrollListener(this);
		// The touch listener closes the comment bar and the keyboard when the list is touched.
		mListView.setOnTouchListener(this);
		
		mPullDownView.setRefreshListioner(this);
		btn_send.setOnClickListener(this);
	}

	@Override
	public void onClick(View btn) {
		// A blank message is ignored. The position is copied into a final local so that the thread
		// posts against the record chosen when send was pressed.
		if (btn.equals(this.mIvBack)) {
			finish();
		} else if (btn.equals(btn_send)) {// 发送信息
			if (!Utils.isEmptyString(et_textmessage.getText().toString())) {
				final int position = commentPosition;
				new Thread(new Runnable() {
					@Override
					public void run() {
						Message msg = Message.obtain();
						msg.arg1 = position;
						try {
							if (!BaseActivity.isNetConnect(ParentBabyTimeLineActivity.this)) {
								msg.what = 111;
							} else {
								abaobao = getInstance();
								List<BasicNameValuePair> params = getInstanceParamsByToken();
								String ptype;
								// With UserMold 2, role "0" sends the isSelectIdentity preference
								// and other roles send "0"; any other UserMold sends
								// isSelectIdentity. For example, UserMold 3 with no stored
								// preference sends "1".
								if (AbaobaoApplication.UserMold == 2) {
									ptype = "0".equals(AbaobaoApplication.get_role)
											? (""+preferences.getInt("isSelectIdentity",1)) : "0";
								} else {
									ptype = (""+preferences.getInt("isSelectIdentity",1));
								}
								params.add(new BasicNameValuePair("ptype", ptype));
								params.add(new BasicNameValuePair("nid",mBabyTimeLineList.get(position).getNid()+""));
								params.add(new BasicNameValuePair("content",et_textmessage.getText().toString()));
								if (abaobao.sendComments(params))
									msg.what = 4;
								else
									msg.what = -4;
							}
						} catch (Exception e) {
							msg.what = -1;
						} finally {
							// The finally block always posts the result; an exception becomes -1
							// and the no-network case becomes 111.
							mSendCommentsHandler.sendMessage(msg);
							}
					}
				}).start();
			}
		}
	}
	
	/**
	 * 跳到父母界面
	 * 
	 * @param isLookFather
	 * @param entity
	 */
	public void gotoParentPage(boolean isLookFather,GrowthRecordEntity entity) {   //isLookFather true 显示父界面 false 显示母界面
		// A null entity opens the current user's own page. Otherwise it opens the record author's
		// page, which needs entity.getUser() to be non-null.
		Intent intent = new Intent(ParentBabyTimeLineActivity.this,FamilyInfoActivity.class);
		if (entity == null)
			intent.putExtra("uid", mUid);
		else {
			intent.putExtra("uid", entity.getUid());
			intent.putExtra("sname", entity.getUser().getSname());
			intent.putExtra("groupName", "");
		}
		intent.putExtra("isLookFather", isLookFather);
		startActivity(intent);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Registers for comment-bar events from the list rows; onDestroy removes the registration.
		Listener.getInstance().addReturnPrivateChangedListener(this);
	}

	@Override
	public void onRefresh() {
		// Posted to the main thread; it resets to page 0 and requests rows 0 to 9.
		mDelayExeHandler.post(new Runnable() {
			@Override
			public void run() {
				mPageIndex = 0;
				getBabyTimeLineList(1, mPageIndex, mPageCount-1);
			}
		});
	}

	/**
	 * Status 1 replaces the list, status 2 fetches the next page, and any other status reports 4.
	 * Whatever happens, the result code is posted to mHandler from the finally block.
	 */
	private void getBabyTimeLineList(final int status, final int from, final int to) {
		new Thread(new Runnable() {
			public void run() {
				synchronized (mCommunicateServerLock) {
					Message operateSuccess = Message.obtain();
					abaobao = getInstance();
					try {
						if (!BaseActivity
								.isNetConnect(ParentBabyTimeLineActivity.this)) {
							operateSuccess.what = 111;
							operateSuccess.arg1 = status;
							// The early return still passes through finally, so 111 is posted with
							// the status in arg1.
							return;
						} else {
							{
								List<GrowthRecordEntity> newMessage = new ArrayList<GrowthRecordEntity>();
								usermold = preferences.getInt("usermold", 0);
								if (status == 1) {
									mBabyEntity = new FamilyMemberEntity();
									// Each default value is the preference key itself, used when
									// the key is missing.
									mBabyEntity.setName(ParentBabyTimeLineActivity.this.preferences.getString("name", "name"));
									mBabyEntity.setBackgroud(ParentBabyTimeLineActivity.this.preferences.getString("backgroud", "backgroud"));
									mBabyEntity.setBirthday(ParentBabyTimeLineActivity.this.preferences.getString("birthday", "birthday"));
									mBabyEntity.setHeadUrl(ParentBabyTimeLineActivity.this.preferences.getString("headurl", "headurl"));
									List<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>();
									nameValuePairs.add(new BasicNameValuePair(
											"Token", token));
									nameValuePairs.add(new BasicNameValuePair(
											"from", from + ""));
									nameValuePairs.add(new BasicNameValuePair(
											"to", to + ""));
									nameValuePairs.add(new BasicNameValuePair("uid", mUid));
									mBabyTimeLineList = abaobao.getBabytimelineList(nameValuePairs);
									operateSuccess.what = 1;
								} 
								else if (status == 2) {
									List<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>();
									nameValuePairs.add(new BasicNameValuePair(
											"Token", token));
									nameValuePairs.add(new BasicNameValuePair(
											"from", from + ""));
									nameValuePairs.add(new BasicNameValuePair(
											"to", to + ""));
									nameValuePairs.add(new BasicNameValuePair("uid", mUid));
									mNewRecordList = abaobao.getBabytimelineList(nameValuePairs);
									// A null or empty page means there are no more records,
									// reported as -3.
									if (mNewRecordList == null
											|| (mNewRecordList != null && mNewRecordList
													.size() == 0)) {
										operateSuccess.what = -3;
									} else
										operateSuccess.what = 2;
								} else {
									operateSuccess.what = 4;
								}
							}
						}
					} catch (Exception e) {
						// An exception during any other status leaves what at 0, which reaches
						// mHandler's default branch.
						if (status == 1) {
							operateSuccess.what = -1;
						} else if (status == 2) {
							operateSuccess.what = -2;
						}
						Log.e("weibo", "refreshStatus() caught exception!", e);
					} finally {
						mHandler.sendMessage(operateSuccess);
					}
				}
			}
		}).start();
	}


	/**
	 * 更新刷新时间
	 */
	private void updateRefresh() {
		// Builds the "last update" label from the string resource plus the current time as
		// month-day hour:minute. It then stops both the refresh and load-more indicators.
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM-dd HH:mm");
		String time = getString(R.string.common_pull_refresh_last_update_time)
				+ simpleDateFormat.format(new Date());
		SharedPreferences.Editor edit = sharedPreferencesRefreLoginUser.edit();
		edit.commit();
		mPullDownView.onRefreshComplete(time);
		mPullDownView.onLoadMoreComplete();
	}



	/**
	 * ListView wraps its adapter when headers or footers are present, so the wrapped adapter is
	 * unwrapped here. That adapter must be a Baby_time_lineAdapter or the cast throws. The first
	 * call, with no adapter yet, creates one through loadDatas.
	 */
	private void notifyDataSetChanged() {
		this.showMore();
			ListAdapter adapter = mListView.getAdapter();
			Baby_time_lineAdapter wadapter = null;
			if (adapter instanceof Baby_time_lineAdapter) {
				wadapter = (Baby_time_lineAdapter) adapter;
			} else if (adapter instanceof WrapperListAdapter) {
				wadapter = (Baby_time_lineAdapter) ((WrapperListAdapter) adapter)
						.getWrappedAdapter();
			}
			if (wadapter == null) {
				this.loadDatas();
			} else {
				// Passes the current list reference, so a refresh that replaced mBabyTimeLineList
				// reaches the adapter here.
				wadapter.setDataSet(mListView,true,
						mBabyEntity, mBabyTimeLineList);
				wadapter.notifyDataSetChanged();
			}
	}

	private void hiddenMore() {
		mPullDownView.setMore(false);
	}

	private void showMore() {
		mPullDownView.setMore(true);
	}

	private void loadDatas() {
		Baby_time_lineAdapter adapter = new Baby_time_lineAdapter(this,mListView,true,
				this.mBabyEntity, this.mBabyTimeLineList);
		mListView.setAdapter(adapter);
	}

	@Override
	public void onLoadMore() {
		// Waits 1.5 seconds, then raises the page and requests its rows; going from index 0 to 1
		// requests rows 10 to 19.
		mDelayExeHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				mPageIndex++;
				getBabyTimeLineList(2, mPageIndex * mPageCount,(mPageIndex+1) * mPageCount -1);
			}
		}, 1500);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Only when scrolling stops with the last item visible is auto load-more turned on.
		if (scrollState == OnScrollListener.SCROLL_STATE_IDLE
				&& (view.getLastVisiblePosition() == view.getCount() - 1)) {
			mPullDownView.setAutoLoadMore(true);
		}
	}

	/**
	 * Height of the visible child at commentPosition, captured when the comment bar opens.
	 */
	int iViewChildHeight = 0;
	/**
	 * Record index that the comment bar targets; set to -1 when the bar closes.
	 */
	int commentPosition = 0;

	@Override
	public void OnReturnPrivateChanged(int p, int type, Object obj) {
		if (type == 1) {
			if (rl_input_mode.getVisibility() == View.GONE) {// 打开评论框
				rl_input_mode.setVisibility(View.VISIBLE);
				if (!"0".equals(preferences.getString("t", "-1")) && obj != null && obj instanceof CommentEntity) {
					CommentEntity __entity = (CommentEntity) obj;
					if (__entity.getUser() != null && __entity.getUser().getPtype() >0)
						et_textmessage.setHint(String.format(ParentBabyTimeLineActivity.this.getString(R.string.comment_to_person), __entity.getSname()));
				}
				et_textmessage.requestFocus();
				commentPosition = p;
				// getChildAt indexes only the rows currently on screen, so p is read as a
				// visible-child index here.
				View _v = mListView.getChildAt(commentPosition);
				if (_v != null) {
					Log.d("mListView.getChildAt(p+1)", _v.getHeight() + "  ");
					iViewChildHeight = _v.getHeight();
				}
				mSendCommentsHandler.sendEmptyMessageDelayed(234, 200);// 延迟后再弹出软键盘
			}
		} else {
			if (rl_input_mode.getVisibility() == View.VISIBLE) {// 关闭评论框
				rl_input_mode.setVisibility(View.GONE);
				et_textmessage.requestFocus();
				commentPosition = -1;
				hideInputManager(ParentBabyTimeLineActivity.this);// 隐藏软键盘
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Listener.getInstance().removeReturnPrivateChangedListener(this);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			if(rl_input_mode.getVisibility() == View.VISIBLE){
				 rl_input_mode.setVisibility(View.GONE);
			}		
		}
		hideInputManager(this);
		return false;
	}

	public void changeBabyBackground() {
		// The camera option uses request code 5; the gallery option crops to 240 by 240 under code
		// 4.
		ActionSheetDialog dialog = new ActionSheetDialog(this).builder();
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(true);
		dialog.addSheetItem(getString(R.string.camera),
				SheetItemColor.Blue, new OnSheetItemClickListener() {
					@Override
					public void onClick(int which) {
						getPicFromCapture(5);
					}
				});
		dialog.addSheetItem(getString(R.string.select_picture),
				SheetItemColor.Blue, new OnSheetItemClickListener() {
					@Override
					public void onClick(int which) {
						choosePictureCrop(240,240,4);
					}
				});
		dialog.show();
	}

	/**
	 * Absolute path of the last capture or crop target, used to rebuild imgOutPut.
	 */
	String takePhotoLastPath;

	private void getPicFromCapture(int requestCode) {
		// Without an SD card it returns before creating a file or starting the camera.
		if (!FileManager.checkSDCardExist()) {
			Toast.makeText(this, R.string.no_sd_card, Toast.LENGTH_LONG).show();
			return;
		}
		imgOutPut = new File(FileManager.SDPATH_IMAGE, Utils.getPhotoFileName());
		takePhotoLastPath = imgOutPut.getAbsolutePath();
		Intent picFromCaptureIntent = Utils.getPicFromCapture(this,imgOutPut);
		startActivityForResult(picFromCaptureIntent, requestCode);
	}
	

	/**
	 * Starts a gallery pick with crop extras that write the result to a new temp file at imageUri.
	 * Because return-data is false, the image arrives as that file rather than as intent data.
	 */
	private void choosePictureCrop(int dx,int dy,int requestCode){
		imgOutPut = new File(FileManager.SDPATH_TEMP_IMAGE,
				Utils.getPhotoFileName());
		takePhotoLastPath = imgOutPut.getAbsolutePath();
		imageUri = Uri.fromFile(imgOutPut);
		Intent _intent = new Intent(Intent.ACTION_GET_CONTENT, null);
        _intent.setType("image/*");  
        _intent.putExtra("crop", "true");  
        _intent.putExtra("aspectX", 1);  
        _intent.putExtra("aspectY", 1);  
        _intent.putExtra("outputX", dx);  
        _intent.putExtra("outputY", dy);  
        _intent.putExtra("scale", true);  
        _intent.putExtra("return-data", false);  
        _intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);  
        _intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());  
        _intent.putExtra("noFaceDetection", false);  
        startActivityForResult(_intent, requestCode);
	}

	private void takePhotoCrop(int dx, int dy, int requestCode) {
		// Crops the image at imageUri and writes the result back over the same uri.
		Intent _intent = new Intent("com.android.camera.action.CROP");
		_intent.setDataAndType(imageUri, "image/*");
		_intent.putExtra("crop", "true");// 可裁剪
		// 裁剪框的比例
		_intent.putExtra("aspectX", 1);// 输出是X方向的比例
		_intent.putExtra("aspectY", 1);
		// 裁剪后输出图片的尺寸大小
		_intent.putExtra("outputX", dx);
		_intent.putExtra("outputY", dy);
		_intent.putExtra("scale", true);
		_intent.putExtra("return-data", false);
		_intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
		_intent.putExtra("outputFormat",Bitmap.CompressFormat.JPEG.toString());
		_intent.putExtra("noFaceDetection", false);
		startActivityForResult(_intent, requestCode);
	}

	/**
	 * Decodes imgOutPut, not the path argument, and re-saves it under a timestamp name at quality
	 * 100 or 90 according to the per-user "pic_quality" preference. It then uploads the file, and
	 * sends the returned url with pid when mBabyEntity exists. An empty url or an exception gives
	 * UPLOAD_FAIL.
	 */
	public void uploadBackground(final String path) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				Message msg = Message.obtain();
				abaobao = getInstance();
				try {
					if (!BaseActivity.isNetConnect(ParentBabyTimeLineActivity.this)) {
						msg.what = 111;
					} else {
						Uri uri = Uri.fromFile(imgOutPut);
						Bitmap bm = decodeUriAsBitmap(uri);
						boolean pic_quality = preferences.getBoolean("pic_quality"+AbaobaoApplication.uid, false);//默认使用压缩后图片
						String newpath = Utils.saveLocalPic(path,String.valueOf(System.currentTimeMillis()),pic_quality ? 100 : 90,bm);
						String _url = abaobao.postFile(token, HttpConstants.GET_API
								+ HttpConstants.UPLOAD_PICTURE_URL_POST,newpath);
						if(Utils.isEmptyString(_url))
							msg.what = UPLOAD_FAIL;
						else{
							List<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>();
							nameValuePairs.add(new BasicNameValuePair("Token",token));
							if(mBabyEntity!=null)
								nameValuePairs.add(new BasicNameValuePair("pid",mBabyEntity.getId()));
							nameValuePairs.add(new BasicNameValuePair("url", _url));
							if (abaobao.uploadBackground(nameValuePairs))
								msg.what = UPLOAD_BACKGROUND_SUCCESS;
							else
								msg.what = UPLOAD_FAIL;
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

	// 根据decodeStream()加载Bitmap
	private Bitmap decodeUriAsBitmap(Uri uri) {
		// Returns null on a missing file, on running out of memory or on any other exception,
		// printing the stack trace each time.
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

}
