/*
 * Shows a child's growth-record timeline in a pull-down list, fetching pages from the server on
 * worker threads and handing each result to a main-thread Handler that updates the adapter. A
 * refresh (status 1) first fetches personal info to choose the baby entity and then loads the
 * first page, replacing the list; a load-more (status 2) fetches the next page and appends it.
 * Rows report comment taps through OnReturnPrivateChanged, which stores selectedPosition and opens
 * the input bar. The send button posts the comment on a thread, and mSendCommentsHandler then adds
 * it locally to the record at that position.
 */
package net.calririo.student;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import android.widget.WrapperListAdapter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import net.calririo.adapter.GrowupAdapter;
import net.calririo.common.KDPullDownListView;
import net.calririo.entities.CommentEntity;
import net.calririo.entities.FamilyMemberEntity;
import net.calririo.entities.GrowthRecordEntity;
import net.calririo.entities.StudentInfoEntity;
import net.calririo.entities.UserEntity;
import net.calririo.interfaces.Listener;
import net.calririo.interfaces.OnReturnGrownListener;
import net.calririo.utils.Utils;

import org.apache.http.message.BasicNameValuePair;

/**
 * Takes several listener roles at once: view clicks, pull-to-refresh and load-more, list
 * scrolling, row comment actions, and list touches that close the input bar.
 */
public class BabyTimeLineActivity extends BaseActivity implements OnClickListener, KDPullDownListView.OnRefreshListioner, OnScrollListener,
		OnReturnGrownListener, OnTouchListener {

	private ImageView mIvBack; // 返回按钮
	private TextView mTvTitle;// 标题
	/**
	 * Fetch threads take this lock, so a refresh and a load-more run one at a time and never
	 * assign the list fields together.
	 */
	private Object mCommunicateServerLock = new Object();
	private KDPullDownListView mPullDownView;
	private ListView mListView;
	/**
	 * Page size and zero-based page index; page n covers the inclusive item range n*10 to n*10+9,
	 * so page 2 asks for from 20 to 29.
	 */
	private int mPageCount = 10;
	private int mPageIndex = 0;
	private View mEmptyData;
	/**
	 * mType is "3" (the request sends pid) when the stored user type is "0", otherwise "2" (the
	 * request sends uid); both are set in initViewsValue.
	 */
	private String mPtype, mType, mPid, mUid;// 家长孩子信息中用到的参数
	private List<GrowthRecordEntity> mBabyTimeLineList;// 孩子成长记录列表
	/**
	 * Holds only the most recent load-more page until the handler appends it to mBabyTimeLineList.
	 */
	private List<GrowthRecordEntity> mNewRecordList;
	private String mName;
	/**
	 * These are static, so every instance shares them and each onCreate overwrites them with its
	 * own views.
	 */
	public static EditText et_textmessage;
	public static ImageView btn_send;
	private RelativeLayout rl_input_mode;
	/**
	 * Chosen during a refresh; when it is null, a sent comment is addressed through "uids" and the
	 * empty view can show.
	 */
	private FamilyMemberEntity mBabyEntity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.baby_time_line);
		// Views must be found before events and values are set, because both of those steps read
		// the fields.
		initFindViews();
		initViewsEvent();
		initViewsValue();
		mListView.invalidateViews();
		mListView.setSelection(0);
		// Asks the pull-down view to refresh; the refresh listener was registered in
		// initViewsEvent just before.
		mPullDownView.refresh();
	}

	public void initFindViews() {
		mIvBack = (ImageView) findViewById(R.id.ivBack);
		mTvTitle = (TextView) findViewById(R.id.tvTitle);
		mPullDownView = (KDPullDownListView) findViewById(R.id.pull_list);
		// The list is the custom view's inner ListView, so all list setup below applies to it.
		mListView = mPullDownView.mListView;
		mListView.setDividerHeight(0);
		mEmptyData = findViewById(R.id.tv_empty_data);
		rl_input_mode = (RelativeLayout) findViewById(R.id.rl_input_mode);
		btn_send = (ImageView) findViewById(R.id.btn_send);
		et_textmessage = (EditText) findViewById(R.id.et_textmessage);
	}

	public void initViewsValue() {
		Intent intent = getIntent();
		mPid = intent.getStringExtra("pid");
		mUid = intent.getStringExtra("uid");
		mName = intent.getStringExtra("sname");
		int identity = preferences.getInt("isSelectIdentity", 0);
		String userType = preferences.getString("t", "-1");
		// For example t="0" with identity 1 gives mType "3" and mPtype "1"; any other t gives "2"
		// and "0".
		if ("0".equals(userType)) {
			mType = "3";
			mPtype = "" + identity;
		} else {
			mType = "2";
			mPtype = "0";
		}
		mTvTitle.setText(mName);
	}

	public void initViewsEvent() {
		mIvBack.setOnClickListener(this);
		mTvTitle.setOnClickListener(this);
		mListView.setFastScrollEnabled(false);
		mListView.setScrollingCacheEnabled(true);
		mListView.setOnScrollListener(this);
		mListView.setOnTouchListener(this);
		mPullDownView.setRefreshListioner(this);
		btn_send.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.equals(mIvBack)) {
			finish();
		} else if (v.equals(btn_send)) {
			String commentStr = et_textmessage.getText().toString();
			if (!Utils.isEmptyString(commentStr)) {
				// The position is captured on the main thread so that a later tap on another row
				// cannot change which record this thread comments on.
				final int sendPosition = selectedPosition;
				new Thread(new Runnable() {
					@Override
					public void run() {
						boolean sendSuccess = false;
						List<BasicNameValuePair> params = null;
						String ptype = "0";
						// arg1 carries the position to mSendCommentsHandler, which reads it back
						// in case 4.
						Message message = Message.obtain();
						message.arg1 = sendPosition;
						try {
							if (!isNetConnect(BabyTimeLineActivity.this)) {
								message.what = 111;
							} else {
								abaobao = getInstance();
								params = getInstanceParamsByToken();
								// ptype is "0" when UserMold is 2 and get_role is not "0";
								// otherwise it is the stored identity, which defaults to 1 here
								// but to 0 in initViewsValue.
								if (AbaobaoApplication.UserMold == 2) {
									if (!"0".equals(AbaobaoApplication.get_role)) {
										ptype = "0";
									} else {
										ptype = "" + preferences.getInt("isSelectIdentity", 1);
									}
								} else {
									ptype = "" + preferences.getInt("isSelectIdentity", 1);
								}
								params.add(new BasicNameValuePair("ptype", ptype));
								// Uses the position taken when the button was tapped; an entry that
								// has moved or is missing raises an exception that is reported with
								// what set to -1.
								params.add(new BasicNameValuePair("nid", mBabyTimeLineList.get(sendPosition).getNid() + ""));
								params.add(new BasicNameValuePair("content", et_textmessage.getText().toString()));
								// Without a baby entity, the recipients are the record author's
								// uid joined to its receiveruids with a comma, for example
								// "12,34,56".
								if (null != mBabyEntity) {
									params.add(new BasicNameValuePair("uid", mBabyEntity.getUid()));
								} else {
									String uids = mBabyTimeLineList.get(sendPosition).getUid() + "," + mBabyTimeLineList.get(sendPosition).getReceiveruids();
									params.add(new BasicNameValuePair("uids", uids));
								}
								// what 4 adds the comment locally; -4 reaches the handler's
								// default branch, which only dismisses the dialog.
								sendSuccess = abaobao.sendComments(params);
								if (sendSuccess) {
									message.what = 4;
								} else {
									message.what = -4;
								}
							}
						} catch (Exception e) {
							message.what = -1;
						} finally {
							// The message is sent in every case, so the progress dialog is always
							// dismissed.
							mSendCommentsHandler.sendMessage(message);
						}
					}
				}).start();
			}
		}
	}

	/**
	 * ptype 0 opens the teacher page, 1 opens the father page, and any other value opens the
	 * mother page; entity.getUser() must not be null.
	 */
	public void gotoPersonInfoPage(GrowthRecordEntity entity) {
		if (null != entity) {
			if (entity.getUser().getPtype() == 0) { // 老师
				gotoTeahcerPage(entity);
			} else if (entity.getUser().getPtype() == 1) { // 爸爸
				gotoParentPage(true, entity);
			} else { // 妈妈
				gotoParentPage(false, entity);
			}
		}
	}

	/**
	 * 跳转到家长页面
	 * 
	 * @param isLookFather 是否查看父亲
	 */
	public void gotoParentPage(boolean isLookFather, GrowthRecordEntity entity) {
		Intent teacherInfoIntent = new Intent(BabyTimeLineActivity.this, FamilyInfoActivity.class);
		// With no record, the page falls back to the uid this activity was started with.
		if (null == entity) {
			teacherInfoIntent.putExtra("uid", mUid);
		} else {
			teacherInfoIntent.putExtra("uid", entity.getUid());
			teacherInfoIntent.putExtra("sname", entity.getUser().getSname());
			teacherInfoIntent.putExtra("groupName", "");
		}
		teacherInfoIntent.putExtra("isLookFather", isLookFather);
		startActivity(teacherInfoIntent);
	}

	/**
	 * 跳转到老师页面
	 */
	public void gotoTeahcerPage(GrowthRecordEntity entity) {
		Intent teacherInfoIntent = new Intent(BabyTimeLineActivity.this, TeacherInfoActivity.class);
		if (null != entity) {
			teacherInfoIntent.putExtra("uid", entity.getUid());
			teacherInfoIntent.putExtra("sname", entity.getUser().getSname());
			teacherInfoIntent.putExtra("groupName", "");
		}
		teacherInfoIntent.putExtra("isLookTeacher", true);
		startActivity(teacherInfoIntent);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Registers for row callbacks each time the activity resumes; removal happens only in
		// onDestroy.
		Listener.getInstance().addReturnPrivateChangedListener(this);
	}

	@Override
	public void onRefresh() {
		// Posted through the main-thread handler; the network work itself still runs on the thread
		// started by getBabyTimeLineList.
		mDelayExeHandler.post(new Runnable() {
			@Override
			public void run() {
				// 默认去加载每页10条最新数据
				mPageIndex = 0;
				// Status 1 asks for items 0 to 9 and replaces the whole list.
				getBabyTimeLineList(1, mPageIndex, mPageCount - 1);
			}
		});
	}

	/**
	 * status 1 refreshes, 2 loads more, and any other value only reports what 4; from and to are
	 * inclusive item indices.
	 */
	private void getBabyTimeLineList(final int status, final int from, final int to) {
		new Thread(new Runnable() {
			@SuppressWarnings("unchecked")
			@Override
			public void run() {
				// The lock is held through the request and the padding sleep.
				synchronized (mCommunicateServerLock) {
					Message message = Message.obtain();
					Map<String, List<StudentInfoEntity>> map;
					long startTime = System.currentTimeMillis();
					abaobao = getInstance();
					try {
						if (!isNetConnect(BabyTimeLineActivity.this)) {
							message.what = 111;
							message.arg1 = status;
						} else {
							List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
							if (status == 1) {
								params.add(new BasicNameValuePair("Token", token));
								params.add(new BasicNameValuePair("uid", mUid));
								map = abaobao.getPersonalInfoList(params);
								// When the info map is null or empty, what keeps the 0 from
								// Message.obtain, so the handler only ends the refresh indicators.
								if (null != map && map.size() > 0) {
									List<StudentInfoEntity> babyList = map.get("baby_list");
									// Entries of type "0" and the entry whose id equals mPid both
									// qualify, and a later match overwrites an earlier one; when
									// none matches, the previous mBabyEntity stays.
									for (int i = 0;i<babyList.size();i++) {
										FamilyMemberEntity baby = tranFamilyInfoToFamilyMember(babyList.get(i));
										if ("0".equals(baby.getType())) {
											mBabyEntity = baby;
										} else if (baby.getId().equals(mPid)) {
													mBabyEntity = baby;
										}
									}
									List<BasicNameValuePair> params1 = new ArrayList<BasicNameValuePair>();
									params1.add(new BasicNameValuePair("Token", token));
									params1.add(new BasicNameValuePair("from", from + ""));
									params1.add(new BasicNameValuePair("to", to + ""));
									params1.add(new BasicNameValuePair("type", mType));
									params1.add(new BasicNameValuePair("ptype", mPtype));
									if ("3".equals(mType)) {
										params1.add(new BasicNameValuePair("pid", mPid));
									} else if ("2".equals(mType)) {
										params1.add(new BasicNameValuePair("uid", mUid));
									}
									// Replaces the list outright instead of appending to it.
									mBabyTimeLineList = abaobao.getGrowthRecordList(params1);
									message.what = 1;
								}
							} else if (status == 2) {
								List<BasicNameValuePair> params1 = new ArrayList<BasicNameValuePair>();
								params1.add(new BasicNameValuePair("Token", token));
								params1.add(new BasicNameValuePair("from", from + ""));
								params1.add(new BasicNameValuePair("to", to + ""));
								params1.add(new BasicNameValuePair("type", mType));
								params1.add(new BasicNameValuePair("ptype", mPtype));
								if ("3".equals(mType)) {
									params1.add(new BasicNameValuePair("pid", mPid));
								} else if ("2".equals(mType)) {
									params1.add(new BasicNameValuePair("uid", mUid));
								}
								mNewRecordList = abaobao.getGrowthRecordList(params1);
								// A null or empty page reports -3, which hides the load-more
								// footer.
								if (null == mNewRecordList || (null != mNewRecordList && mNewRecordList.size() == 0)) {
									message.what = -3;
								} else {
									message.what = 2;
								}
							} else {
								message.what = 4;
							}
						}
						long endTime = System.currentTimeMillis();
						// Pads each request to at least one second, so a call that took 300 ms
						// sleeps 700 ms more.
						if (endTime - startTime < 1000) {
							Thread.sleep((startTime + 1000L) - endTime);
						}
					} catch (Exception e) {
						// Failures map to -1 for a refresh and -2 for a load-more, so that only a
						// load-more rolls back the page index.
						if (status == 1) {
							message.what = -1;
						} else if (status == 2) {
							message.what = -2;
						}
					} finally {
						mHandler.sendMessage(message);
					}
				}
			}
		}).start();

	}
	@SuppressLint("HandlerLeak")
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Every message ends both the refresh and the load-more indicators, whatever its code.
			updateRefresh();
			switch (msg.what) {
			case 1:
				// The empty view shows only when there is neither a baby entity nor any record.
				if (mBabyEntity == null && (mBabyTimeLineList == null || mBabyTimeLineList.size() == 0)) {
					mEmptyData.setVisibility(View.VISIBLE);
				} else {
					mEmptyData.setVisibility(View.GONE);
				}
				notifyDataSetChanged();
				break;
			case -1:
				show_net_prompt(getString(R.string.conn_timeout));
				break;
			case 2:
				if (null != mNewRecordList && mNewRecordList.size() > 0) {
					// Load-more appends to the current list, starting one if no status-1 load has
					// set mBabyTimeLineList yet.
					if (mBabyTimeLineList == null)
						mBabyTimeLineList = new ArrayList<GrowthRecordEntity>();
					mBabyTimeLineList.addAll(mNewRecordList);
				}
				notifyDataSetChanged();
				break;
			case -2:
				// Undoes the increment from onLoadMore, so the next load-more asks for the same
				// page again.
				mPageIndex--;
				show_net_prompt(getString(R.string.conn_timeout));
				break;
			case -3:
				if (mBabyEntity == null && (mBabyTimeLineList == null || mBabyTimeLineList.size() == 0)) {
					mEmptyData.setVisibility(View.VISIBLE);
				} else {
					mEmptyData.setVisibility(View.GONE);
				}
				notifyDataSetChanged();
				// Must follow notifyDataSetChanged, because that method calls showMore first.
				hiddenMore();
				break;
			case 111:
				// arg1 is the status; only a failed load-more rolls back the page index.
				if (msg.arg1 == 2)
					mPageIndex--;
				show_net_prompt(getString(R.string.no_connection));
				break;
			case 4:
				notifyDataSetChanged();
				break;
			default:
				break;
			}
		}
	};
	@SuppressLint("HandlerLeak")
	Handler mSendCommentsHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			if (topProgressDialog != null && topProgressDialog.isShowing()) {
				topProgressDialog.dismiss();
			}
			switch (msg.what) {
			case 4:
				// the record position captured when the comment was sent
				int selectedPosition = msg.arg1;
				CommentEntity commentDetailEntity = new CommentEntity();
				commentDetailEntity.setNid(mBabyTimeLineList.get(selectedPosition).getNid());
				commentDetailEntity.setContent(et_textmessage.getText().toString());
				commentDetailEntity.setUid(preferences.getString("uid", ""));

				UserEntity contactsEntity = new UserEntity();
				contactsEntity.setUid(preferences.getString("uid", ""));
				contactsEntity.setSname(AbaobaoApplication.user_name);

				commentDetailEntity.setUser(contactsEntity);
				// Appends the record's nid to commentids, alone when there are no comments yet and
				// after a comma otherwise, so "5" becomes "5,5".
				StringBuffer commentids = new StringBuffer();
				if (mBabyTimeLineList.get(selectedPosition).getCommentList().size() == 0) {
					commentids.append(commentDetailEntity.getNid());
				} else {
					commentids.append("," + commentDetailEntity.getNid());
				}
				mBabyTimeLineList.get(selectedPosition).setCnum(mBabyTimeLineList.get(selectedPosition).getCnum() + 1);
				mBabyTimeLineList.get(selectedPosition).setCommentids(mBabyTimeLineList.get(selectedPosition).getCommentids() + commentids.toString());
				mBabyTimeLineList.get(selectedPosition).getCommentList().add(commentDetailEntity);

				et_textmessage.setText("");
				rl_input_mode.setVisibility(View.GONE);
				// The first comment on a record triggers a full reload from the server; later
				// comments only refresh the adapter.
				if (mBabyTimeLineList.get(selectedPosition).getCommentList().size() == 1) {
					onRefresh();
				} else {
					notifyDataSetChanged();
				}
				hideInputManager(BabyTimeLineActivity.this);
				break;
			case 111:
				show_net_prompt(getString(R.string.no_connection));
				break;
			case -1:
				show_net_prompt(getString(R.string.conn_timeout));
				break;
			case 234:
				showInputManager(et_textmessage);
				break;
			default:
				break;
			}
		};
	};

	/**
	 * 更新刷新信息
	 */
	private void updateRefresh() {
		// The label ends with the current time as month-day hour:minute.
		String label = getString(R.string.common_pull_refresh_last_update_time) + new SimpleDateFormat("MM-dd HH:mm").format(new Date());
		sharedPreferencesRefreLoginUser.edit().commit();
		mPullDownView.onRefreshComplete(label);
		mPullDownView.onLoadMoreComplete();
	}

	private void notifyDataSetChanged() {
		// The load-more footer is turned back on with each update; case -3 then hides it again.
		showMore();
		GrowupAdapter adapter = null;
		ListAdapter listAdapter = mListView.getAdapter();
		// ListView wraps the adapter when headers or footers are present, so the GrowupAdapter is
		// unwrapped here.
		if (listAdapter instanceof GrowupAdapter) {
			adapter = (GrowupAdapter) listAdapter;
		} else if (listAdapter instanceof WrapperListAdapter) {
			adapter = (GrowupAdapter) ((WrapperListAdapter) listAdapter).getWrappedAdapter();
		}
		// On the first update no adapter exists yet, so loadDatas creates and sets one.
		if (adapter == null) {
			loadDatas();
		} else {
			// The same three-way choice as in loadDatas: type "2" passes false with the baby, type
			// "3" with a pid other than "-1" passes true with the baby, and any other case passes
			// true with no baby.
			if ("2".equals(mType)) {
				adapter.setDataSet(mListView, false,mBabyEntity, mBabyTimeLineList);
			} else if ("3".equals(mType) && !"-1".equals(mPid)) {
				adapter.setDataSet(mListView, true,mBabyEntity, mBabyTimeLineList);
			} else {
				adapter.setDataSet(mListView, true,null, mBabyTimeLineList);
			}
			adapter.notifyDataSetChanged();
		}
	}

	private void hiddenMore() {
		mPullDownView.setMore(false);
	}

	private void showMore() {
		mPullDownView.setMore(true);
	}

	@SuppressWarnings("deprecation")
	private void loadDatas() {
		GrowupAdapter mGrowupAdapter;
		if ("2".equals(mType)) {
			mGrowupAdapter = new GrowupAdapter(this, mListView, false,mBabyEntity, mBabyTimeLineList);
		} else if ("3".equals(mType) && !"-1".equals(mPid)) {
			mGrowupAdapter = new GrowupAdapter(this, mListView, true, mBabyEntity,mBabyTimeLineList);
		} else {
			mGrowupAdapter = new GrowupAdapter(this, mListView, true,null, mBabyTimeLineList);
		}
		mListView.setAdapter(mGrowupAdapter);
	}

	@Override
	public void onLoadMore() {
		// After a 1500 ms delay the index is raised before the request, so going from page 0 to
		// page 1 asks for from 10 to 19.
		mDelayExeHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				mPageIndex++;
				getBabyTimeLineList(2, mPageIndex * mPageCount, ((mPageIndex + 1) * mPageCount) - 1);
			}
		}, 1500);
	}

	/**
	 * Has no message handling of its own and serves only as a main-thread target for posted
	 * runnables.
	 */
	Handler mDelayExeHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
		}
	};

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
			// Enables automatic load-more once scrolling stops with the last row visible.
			if (view.getLastVisiblePosition() == view.getCount() - 1) {
				mPullDownView.setAutoLoadMore(true);
			}
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}

	int selectedPosition = 0;
	int iViewChildHeight = 0;
	@Override
	public void OnReturnPrivateChanged(int position, int action, Object object) {
		// Action 1 opens the input bar only if it is hidden; any other action closes it only if it
		// is shown.
		if (action == 1) {
			if (rl_input_mode.getVisibility() == View.GONE) {
				rl_input_mode.setVisibility(View.VISIBLE);
				String userType = preferences.getString("t", "-1");
				// The hint names the person only for a non-"0" user type and a comment whose user
				// has ptype above 0.
				if ((!"0".equals(userType)) && null != object && object instanceof CommentEntity) {
					CommentEntity cd = (CommentEntity) object;
					if (cd.getUser() != null && cd.getUser().getPtype() > 0) {
						et_textmessage.setHint(String.format(getString(R.string.comment_to_person), cd.getSname()));
					}
				}
				et_textmessage.requestFocus();
				selectedPosition = position;
				// getChildAt counts from the first visible row and returns null when that index is
				// off screen, in which case the old height stays.
				View iViewChild = mListView.getChildAt(selectedPosition);
				if(iViewChild != null) {
					iViewChildHeight = iViewChild.getHeight();
				}
				// The keyboard is shown 200 ms later through case 234, after the bar has become
				// visible.
				mSendCommentsHandler.sendEmptyMessageDelayed(234, 200);
			}
		} else {
			if (rl_input_mode.getVisibility() == View.VISIBLE) {
				rl_input_mode.setVisibility(View.GONE);
				et_textmessage.requestFocus();
				// -1 marks that no record is selected.
				selectedPosition = -1;
				hideInputManager(BabyTimeLineActivity.this);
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
		// Only a press closes the input bar, but the keyboard is hidden on every touch event;
		// returning false lets the list keep handling the touch and scrolling.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			if(rl_input_mode.getVisibility() == View.VISIBLE) {
				rl_input_mode.setVisibility(View.GONE);
			}
		}
		hideInputManager(BabyTimeLineActivity.this);
		return false;
	}
}
