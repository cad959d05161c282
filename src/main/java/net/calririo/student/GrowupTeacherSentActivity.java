/*
 * Shows the growth records one teacher sent to a target user, loaded page by page on background
 * threads, and lets the user comment on a record. getTeacherSentRecordList fetches under
 * mCommunicateServerLock, writes the shared record lists and posts a result code to mHandler,
 * which updates the list, the paging flags and the loading view on the main thread. A row
 * callback, OnReturnPrivateChanged, opens the input panel and sets selectedPosition. The send
 * button then posts the comment from a worker thread, and mSendCommentsHandler adds it to that
 * record locally. onCreate must find the views before initViewsValue schedules the first load.
 */
package net.calririo.student;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

import net.calririo.adapter.GrowupAdapter;
import net.calririo.common.LoadingView;
import net.calririo.common.PullUpListView;
import net.calririo.entities.CommentEntity;
import net.calririo.entities.GrowthRecordEntity;
import net.calririo.entities.TeacherInfoEntity;
import net.calririo.entities.UserEntity;
import net.calririo.interfaces.Listener;
import net.calririo.interfaces.OnReturnGrownListener;
import net.calririo.utils.Utils;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**老师发送的记录
 * @Class：GrowupTeacherSentActivity.java
 */

public class GrowupTeacherSentActivity extends BaseActivity implements View.OnClickListener,
		PullUpListView.OnRefreshListioner, AbsListView.OnScrollListener, View.OnTouchListener, OnReturnGrownListener {
	private ImageView ivBack = null;
	private TextView tvTitle = null;
	private PullUpListView lvGrowup = null;
	private LinearLayout llLoading = null;
	private LoadingView loadingView = null;
	/*发信息发送*/
	private RelativeLayout mRlInputMode = null;
	private Button mBtnSend = null;
	private EditText mEtMsg = null;
	/**
	 * Intent extra sent as the "uid" parameter of every list request.
	 */
	private String targetUid = "";
	/**
	 * Serialises list requests, so a full reload and a page load run one after the other and never
	 * assign the lists at the same time.
	 */
	private Object mCommunicateServerLock = new Object();
	/**
	 * Page n covers the inclusive range n*20 to n*20+19; for example, page 1 asks for 20 to 39.
	 */
	private int mPageCount = 20;
	private int mPageIndex = 0;

	/**
	 * 1 selects type "4", 2 selects type "1", and any other value leaves mType null.
	 */
	private int infoShowType = -1;
	private String mType = null;//类型 1:文字 2:照片 4:表扬 5:批评
	private String mPtype = null;
	private TeacherInfoEntity mTeacherInfoEntity = null;
	/**
	 * Replaced as a whole by a full load and extended by each page load; notifyDataChanged hands
	 * it to the adapter.
	 */
	private List<GrowthRecordEntity> mTeacherGrowthRecordList = null;
	/**
	 * Holds the last fetched page until case 2 appends it to the full list.
	 */
	private List<GrowthRecordEntity> mNewRecordList = null;

	private GrowupAdapter growupAdapter = null;

	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// The page request threw, so the index rolls back and the next onLoadMore asks for the
			// same page again.
			case -2://得到上一页的记录，返回失败
				mPageIndex -= 1;
				lvGrowup.onLoadMoreComplete();
				show_net_prompt(getString(R.string.conn_timeout));
				break;
			case -3://没有得到数据
				lvGrowup.onLoadMoreComplete();
				lvGrowup.setMore(false);
				notifyDataChanged();
				break;
			case 2:
				lvGrowup.onLoadMoreComplete();
				if (mNewRecordList != null && mNewRecordList.size() > 0) {
					mTeacherGrowthRecordList.addAll(mNewRecordList);
					lvGrowup.setMore(true);//更多
				} else {//没有得到数据
					lvGrowup.setMore(false);
				}
				notifyDataChanged();
				break;
			case 4:
				// An empty first load shows the no-records text in the loading view and keeps the
				// list hidden.
				if (mTeacherGrowthRecordList == null || mTeacherGrowthRecordList.size() == 0) {  
					lvGrowup.setMore(false);
					loadingView.setLoadingFailure(getResources().getString(R.string.no_send_growth_record));//还没有记录
					loadingView.invalidate();
				} else {
					lvGrowup.setMore(true);
					loadingView.setLoadingSuccess();
					lvGrowup.setVisibility(View.VISIBLE);
				}
				notifyDataChanged();
				break;
			case 111://网络提示
				// No network during a page load; the index rolls back as in case -2.
				mPageIndex -= 1;
				lvGrowup.onLoadMoreComplete();
				show_net_prompt(getString(R.string.common_connect_fail));
				break;
			// Full-load failures only change the loading view, so the list stays hidden.
			case -4:
			case 112:
				loadingView.setLoadingFailure(getString(R.string.common_connect_fail));//无网络
				break;
			default:
				break;
			}
		}
	};
	/**
	 * Does nothing with messages; it only runs delayed Runnables on the main thread.
	 */
	Handler mDelayExeHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {

		}
	};
	/**
	 * Index of the record the input panel was opened for; OnReturnPrivateChanged sets it.
	 */
	int selectedPosition = 0;
	int iViewChildHeight = 0;
	// parent comment info
	private CommentEntity mCommentEntity = null;
	/**
	 * Handles send results and the delayed keyboard request, closing any progress dialog first.
	 */
	Handler mSendCommentsHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (topProgressDialog != null && topProgressDialog.isShowing()) {
				topProgressDialog.dismiss();
			}
			switch (msg.what) {
			case -4:
			case -1:
				show_net_prompt(getString(R.string.conn_timeout));
				mBtnSend.setEnabled(true);
				break;
			case 4:
				mBtnSend.setEnabled(true);
				// the record position captured when the comment was sent
				int selectedPosition = msg.arg1;
				// The local comment is built from the input text and the stored uid rather than
				// from a server reply, so it must be read before the field is cleared below.
				CommentEntity sentComment = new CommentEntity();
				sentComment.setNid(mTeacherGrowthRecordList.get(selectedPosition)
						.getNid());
				sentComment.setContent(mEtMsg.getText().toString());
				sentComment.setUid(preferences.getString("uid", ""));
				UserEntity userEntity = new UserEntity();
				userEntity.setUid(preferences.getString("uid", ""));
				userEntity.setSname(AbaobaoApplication.user_name);
				sentComment.setUser(userEntity);
				// The first comment on a record appends the nid alone, and later ones append a
				// comma and the nid.
				StringBuffer sb = new StringBuffer();
				if (mTeacherGrowthRecordList.get(selectedPosition)
						.getCommentList().size() == 0) {
					sb.append(sentComment.getNid());
				} else {
					sb.append("," + sentComment.getNid());
				}
				mTeacherGrowthRecordList.get(selectedPosition).setCnum(
						mTeacherGrowthRecordList.get(selectedPosition)
								.getCnum() + 1);
				mTeacherGrowthRecordList.get(selectedPosition).setCommentids(
						mTeacherGrowthRecordList.get(selectedPosition)
								.getCommentids() + sb.toString());
				mTeacherGrowthRecordList.get(selectedPosition)
						.getCommentList().add(sentComment);
				mEtMsg.setText("");
				mRlInputMode.setVisibility(View.GONE);

				// A record's first comment reloads records 0 to 19 after 1.5 s and resets paging,
				// instead of redrawing in place.
				if (mTeacherGrowthRecordList.get(selectedPosition)
						.getCommentList().size() == 1) {
					mDelayExeHandler.postDelayed(new Runnable() {

						@Override
						public void run() {
							mPageIndex = 0;
							getTeacherSentRecordList(1, mPageIndex, mPageCount - 1);
						}
					}, 1500);
				} else {
					notifyDataChanged();
				}
				hideInputManager(GrowupTeacherSentActivity.this);
				break;
			// Sent 200 ms after the panel opens, so the keyboard appears after the panel is
			// visible.
			case 234: /* show键盘触发事件 */
				showInputManager(mEtMsg);
				break;
			case 111:
				mBtnSend.setEnabled(true);
				show_net_prompt(getString(R.string.common_connect_fail));
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_growup_teacher_sent);
		// Views are found first because the next two steps use them.
		initFindViews();
		initViewsValue();
		initViewsEvent();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Registration lets list rows open or close the comment panel through
		// OnReturnPrivateChanged.
		Listener.getInstance().addReturnPrivateChangedListener(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Listener.getInstance().removeReturnPrivateChangedListener(this);
	}

	public void initFindViews() {
		ivBack = (ImageView) this.findViewById(R.id.ivBack);
		tvTitle = (TextView) this.findViewById(R.id.tvTitle);
		lvGrowup = (PullUpListView) this.findViewById(R.id.lv_growup);
		lvGrowup.setDividerHeight(0);
		llLoading = (LinearLayout) this.findViewById(R.id.ll_loading);
		mRlInputMode = (RelativeLayout) this.findViewById(R.id.rl_input_mode);
		mBtnSend = (Button) this.findViewById(R.id.btn_send);
		mEtMsg = (EditText) this.findViewById(R.id.et_textmessage);
		loadingView = (LoadingView) this.findViewById(R.id.loadingview);
		// The list stays hidden behind the loading view until case 4 of mHandler.
		lvGrowup.setVisibility(View.GONE);
		loadingView.setLoadingGoing();
	}

	public void initViewsValue() {
		tvTitle.setText(R.string.his_growup_record);
		Intent intent = getIntent();
		targetUid = intent.getStringExtra("targetUid");
		mTeacherInfoEntity = (TeacherInfoEntity) intent.getSerializableExtra("teacherInfotity");
		infoShowType = intent.getIntExtra("infoShowType", -1);

		if (infoShowType == 1) {
			mType = "4"; //表扬
		} else if (infoShowType == 2) {
			mType = "1"; //类型 1:文字 2:照片 4:表扬 5:批评
		}
		mPtype = "0";

		// The first full load starts 1 s later; page index 0 gives the range 0 to 19.
		mDelayExeHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				getTeacherSentRecordList(1, mPageIndex * mPageCount,(mPageIndex + 1) * mPageCount - 1);
			}
		}, 1000);
	}

	public void initViewsEvent() {
		ivBack.setOnClickListener(this);
		lvGrowup.setOnScrollListener(this);
		lvGrowup.setScrollingCacheEnabled(true);
		lvGrowup.setRefreshListioner(this);
		lvGrowup.setOnTouchListener(this);
		mBtnSend.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.equals(ivBack)) {
			finish();
		} else if (v.equals(mBtnSend)) {
			if (!Utils.isEmptyString(mEtMsg.getText().toString())) {
				// Disabled until the send result arrives so one message is not sent twice; every
				// outcome re-enables it.
				mBtnSend.setEnabled(false);
				// Copied so the thread and the result message (arg1) use the position that was
				// selected at send time.
				final int sendPosition = selectedPosition;
				new Thread(new Runnable() {

					@Override
					public void run() {
						Message msg = Message.obtain();
						msg.arg1 = sendPosition;
						try {
							if (!isNetConnect(GrowupTeacherSentActivity.this)) {
								msg.what = 111;
							} else {
								abaobao = getInstance();
								List<BasicNameValuePair> params = getInstanceParamsByToken();
								// For UserMold 2, ptype is "0" unless get_role is "0", in which
								// case the isSelectIdentity preference is used (default 1); other
								// user molds always use the preference.
								String ptype;
								if (AbaobaoApplication.UserMold == 2) {
									ptype = "0";
									if ("0".equals(AbaobaoApplication.get_role)) {
										ptype = preferences.getInt("isSelectIdentity", 1) + "";
									}
								} else {
									ptype = preferences.getInt("isSelectIdentity", 1) + "";
								}
								params.add(new BasicNameValuePair("ptype", ptype));
								params.add(new BasicNameValuePair("nid",mTeacherGrowthRecordList.get(sendPosition).getNid() + ""));
								params.add(new BasicNameValuePair("content", mEtMsg.getText().toString()));
								// The recipients are the record's author and its receivers, or,
								// when replying to a comment, the author and that comment's
								// writer.
								String allUids = mTeacherGrowthRecordList.get(sendPosition).getUid()
										+ "," + mTeacherGrowthRecordList.get(sendPosition).getReceiveruids();
								if (mCommentEntity != null) {
									allUids = mTeacherGrowthRecordList.get(sendPosition).getUid() + "," + mCommentEntity.getUid();
								}
								params.add(new BasicNameValuePair("uids", allUids));
								// A false result gives -4 and an exception gives -1; the handler
								// shows the same timeout prompt for both.
								if (abaobao.sendComments(params)) {
									msg.what = 4;
								} else {
									msg.what = -4;
								}
							}
						} catch (Exception e) {
							msg.what = -1;
						} finally {
							mSendCommentsHandler.sendMessage(msg);
						}
					}
				}).start();
			}
		}
	}

	// 获取老师发送的记录
	// dataType 1:全部 2：更多
	// type // 类型 1:文字 2:照片 4:表扬 5:批评
	private void getTeacherSentRecordList(final int dataType, final int from,
			final int to) {
		new Thread(new Runnable() {
			public void run() {
				synchronized (mCommunicateServerLock) {
					Message msg = Message.obtain();
					long time = System.currentTimeMillis();
					abaobao = getInstance();

					try {
						// With no network, a full load reports 112 (loading failure) and a page
						// load reports 111 (index rollback).
						if (!isNetConnect(getApplicationContext())) {
							if(dataType==1){
								msg.what = 112;
							}else {
								msg.what = 111;
							}
						} else {
							List<BasicNameValuePair> params = getInstanceParamsByToken();
							params.add(new BasicNameValuePair("from", from + ""));
							params.add(new BasicNameValuePair("to", to + ""));
							params.add(new BasicNameValuePair("type", mType));
							params.add(new BasicNameValuePair("ptype", mPtype));
							params.add(new BasicNameValuePair("uid", targetUid));
							// dataType 1 replaces the whole list and dataType 2 fetches one page;
							// any other value reports 4 without a request.
							if (dataType == 1) {
								mTeacherGrowthRecordList = abaobao.getGrowthRecordList(params);
								msg.what = 4;
							} else if (dataType == 2) {
								mNewRecordList = abaobao.getGrowthRecordList(params);
								if (mNewRecordList == null || (mNewRecordList != null && mNewRecordList.size() == 0)) {
									msg.what = -3;
								} else {
									msg.what = 2;
								}
							} else {
								msg.what = 4;
							}
						}
						// keep the loading state visible for at least one second
						long finish = System.currentTimeMillis();
						// For example, a 300 ms request sleeps 700 ms more.
						if (finish - time < 1000) {
							Thread.sleep(time + 1000 - finish);
						}
					} catch (Exception e) {
						// An exception in a full load gives -4, shown as a loading failure; a failed
						// page gives -2 and is retried.
						if (dataType == 1) {
							msg.what = -4;
						} else if (dataType == 2) {
							msg.what = -2;
						}
					} finally {
						// The result is always posted; an exception with a dataType other than 1
						// or 2 leaves what at 0, which the handler ignores.
						mHandler.sendMessage(msg);
					}
				}
			};
		}).start();
	}

	private void notifyDataChanged() {
		// The adapter is created on the first result and then handed the current list each time,
		// because a full load replaces the list object.
		if (growupAdapter == null) {
			growupAdapter = new GrowupAdapter(this, lvGrowup, false, null,
					mTeacherGrowthRecordList);
			lvGrowup.setAdapter(growupAdapter);
		} else {
			growupAdapter.setDataSet(lvGrowup, false, null,
					mTeacherGrowthRecordList);
			growupAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onLoadMore() {
		// The index is incremented only when the delayed Runnable runs; moving from page 0 to 1
		// asks for 20 to 39.
		mDelayExeHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				mPageIndex += 1;
				getTeacherSentRecordList(2, mPageIndex * mPageCount,
						(mPageIndex + 1) * mPageCount - 1);
			}
		}, 1500);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Once scrolling stops with the last row visible, the list may load more by itself.
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) // 判断滚动停止
		{
			if (view.getLastVisiblePosition() == view.getCount() - 1) // 判断是否到最后一条
			{
				if (lvGrowup != null) {
					lvGrowup.setAutoLoadMore(true);
				}
			}
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Back closes an open comment panel before it can leave the activity.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& mRlInputMode.getVisibility() == View.VISIBLE) {
			mRlInputMode.setVisibility(View.GONE);
			return true;
		}
		return super.dispatchKeyEvent(event);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN
				&& mRlInputMode.getVisibility() == View.VISIBLE) {
			mRlInputMode.setVisibility(View.GONE);
		}
		// The keyboard is hidden on every touch, and returning false lets the list still handle
		// the touch and scroll.
		hideInputManager(GrowupTeacherSentActivity.this);
		return false;
	}

	@Override
	public void OnReturnPrivateChanged(int position, int tag, Object entity) {
		// Tag 1 opens the panel if it is closed; any other tag closes it if it is open.
		if (tag == 1) {
			if (mRlInputMode.getVisibility() == View.GONE) {
				mRlInputMode.setVisibility(View.VISIBLE);
				mCommentEntity = null;
				// Unless the "t" preference is "0", a CommentEntity becomes the reply target, and
				// a named hint is shown when its user's ptype is above 0.
				if (!"0".equals(preferences.getString("t", "-1"))) {// 老师
					if (entity != null && entity instanceof CommentEntity) {
						mCommentEntity = (CommentEntity) entity;
						if (mCommentEntity.getUser() != null) {
							if (mCommentEntity.getUser().getPtype() > 0) {
								mEtMsg.setHint(String
										.format(getString(R.string.comment_to_person),
												mCommentEntity.getSname()));
							}
						}
					}
				}
				mEtMsg.requestFocus();
				selectedPosition = position;
				// getChildAt counts only visible rows, so this can be null for an off-screen
				// record.
				View childview = lvGrowup.getChildAt(selectedPosition);
				if (childview != null) {
					iViewChildHeight = childview.getHeight();
				}
				mSendCommentsHandler.sendEmptyMessageDelayed(234, 200);
			}
		} else {
			if (mRlInputMode.getVisibility() == View.VISIBLE) {
				mRlInputMode.setVisibility(View.GONE);
				mEtMsg.requestFocus();
				// Cleared to -1 while closed; send indexes the list with it, so
				// it must be a valid position again before a send.
				selectedPosition = -1;
				hideInputManager(GrowupTeacherSentActivity.this);
			}
		}
	}
}
