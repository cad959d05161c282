/*
 * Shows a person's detail screen, chosen from intent extras and the stored login type: a parent
 * card with a family list, a teacher card, or a paged growth-record list where the viewer can post
 * comments. onCreate picks the layout, then runs initFindViews, initViewsEvent and initViewsValue
 * in that order, since the last one starts the first fetch and needs the views already bound.
 * Fetches run on worker threads that hold mCommunicateServerLock, store results in fields, and
 * post a result code to mHandler, which updates the views on the main thread. Comment sending
 * works the same way through mSendCommentsHandler, and mTypeFlag decides both the request made and
 * the view branch used to render it.
 */
package net.calririo.student;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.WrapperListAdapter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import net.calririo.adapter.FamilyInfoAdapter;
import net.calririo.adapter.GrowupAdapter;
import net.calririo.common.KDPullDownListView;
import net.calririo.entities.CommentEntity;
import net.calririo.entities.GrowthRecordEntity;
import net.calririo.entities.StudentInfoEntity;
import net.calririo.entities.TeacherInfoEntity;
import net.calririo.entities.UserEntity;
import net.calririo.interfaces.Listener;
import net.calririo.interfaces.OnReturnGrownListener;
import net.calririo.utils.Utils;

import org.apache.http.message.BasicNameValuePair;

/**
 * 个人信息界面
 *
 */
public class PersonalInfoActivity extends BaseActivity implements View.OnClickListener, KDPullDownListView.OnRefreshListioner, AbsListView.OnScrollListener, View.OnTouchListener, OnReturnGrownListener
{
	/**
	 * Filled by a first-page fetch for flags "1" and "3"; notifyFamilyDataSetChanged reads its
	 * "father", "mother" and "parent_list" entries.
	 */
	private Map<String, List<StudentInfoEntity>> mFamilyInfoMap;
	/**
	 * Read from the isLookFather extra; picks whether the father's or the mother's first entry
	 * fills the header.
	 */
	private boolean mIsLookFather;
	/**
	 * Read from the isLookTeacher extra; it selects the teacher layout and gates the lookup of the
	 * pull-down list, comment input and phone guide, which stay null when it is false.
	 */
	private boolean mIsLookTeacher;

	private ImageView mIvBack;// 返回键
	private RelativeLayout mRlRootLayout;
	private ListView mParentListView;
	private KDPullDownListView mPullDownView;

	private ListView mRecordListView;// 成长记录列表
	private ImageView mIvHead;// 头像
	private TextView mTvName;// 名称
	private TextView mTvRole;// 角色
	private TextView mTvClass;// 班级
	private ImageView mIvPhone;// 电话
	private TextView mTvPhoneNum;// 电话
	private TextView mTvParentLabel,  mTvBabyLabel;// 家长、宝宝标签
	TextView tv_title;// 宝宝、父母
	private Button mIvSendMsg;// 聊天


	/**
	 * Page size: the first page asks for items 0 to mPageCount-1, so 0..19.
	 */
	private int mPageCount = 20;
	/**
	 * Zero-based page number, raised before each load-more request and lowered again when that
	 * request fails.
	 */
	private int mPageIndex = 0;
	/**
	 * Worker threads in getPersonalInfo hold this lock for their whole request, so a refresh and a
	 * load-more run one at a time instead of writing the result fields together.
	 */
	private Object mCommunicateServerLock = new Object();
	private LinearLayout mLlLoading;
	/**
	 * Mode set once in initViewsValue: "1" teacher login viewing its own uid, "2" teacher login
	 * viewing another uid, "3" parent login viewing another uid without isLookTeacher, "4" parent
	 * login viewing its own uid or a teacher; stays "-1" until then.
	 */
	private String mTypeFlag = "-1";
	private String mUid = "-1";
	
	private TeacherInfoEntity mTeacherInfoEntity;
	/**
	 * Records shown for flag "4": replaced by each first-page fetch, extended on load more, and
	 * edited in place after a comment is sent.
	 */
	private List<GrowthRecordEntity> mTeacherGrowthRecordList;

	/**
	 * Holds only the latest load-more page until mHandler appends it to mTeacherGrowthRecordList.
	 */
	private List<GrowthRecordEntity> mNewRecordList;
	/**
	 * Main-thread receiver for getPersonalInfo codes: 111 no network, -1 first page failed, -2
	 * load more failed, 1 first page loaded, 2 more records, -3 no more records; other codes only
	 * reset the loading state.
	 */
	@SuppressLint("HandlerLeak")
	Handler mHandler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			// Runs for every code, so the loading overlay and pull-down spinners are cleared
			// whether the request succeeded or not.
			mLlLoading.setVisibility(View.GONE);//取消loading界面
			updateRefresh();
			switch (msg.what)
			{
			case 111:// 无网络
				show_net_prompt(getString(R.string.no_connection));
				break;
			case -1:// 获取数据失败
				show_net_prompt(getString(R.string.conn_timeout));
				break;
			case -2:// 加载更多失败
				// Undoes the increment made in onLoadMore so a retry asks for the same page:
				// pageIndex 1 fails, drops back to 0, and the next load-more again asks for
				// 20..39.
				mPageIndex--;
				show_net_prompt(getString(R.string.conn_timeout));
				break;
			case 1:// 获取数据成功
				if ("1".equals(mTypeFlag) || "3".equals(mTypeFlag))
				{
					notifyFamilyDataSetChanged();
				}
				else if ("2".equals(mTypeFlag) || "4".equals(mTypeFlag))
				{
					notifyTeacherDataSetChanged();
					// Flag "2" never fetches records, so its list stays null and load-more is
					// hidden; for flag "4" the footer is hidden when the first page came back
					// empty.
					if (mTeacherGrowthRecordList == null || mTeacherGrowthRecordList != null&& mTeacherGrowthRecordList.size() == 0)
					{
						hiddenMore();
					}
				}
				break;
				
			case 2:// 加载更多成功
				// Null and empty pages are already reported as -3, so this normally appends a
				// non-empty page.
				if( mNewRecordList != null && mNewRecordList.size() > 0){
					mTeacherGrowthRecordList.addAll(mNewRecordList);
				}
				notifyTeacherDataSetChanged();
				break;

			// The adapter is still refreshed so the current records stay shown, then load-more is
			// switched off so the footer stops requesting.
			case -3:// 没有更多数据
				notifyTeacherDataSetChanged();
				hiddenMore();
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		mIsLookFather = intent.getBooleanExtra("isLookFather", false);
		mIsLookTeacher = intent.getBooleanExtra("isLookTeacher", false);
		// Both layouts must contain every id looked up without a condition in initFindViews; only
		// the teacher layout is expected to hold the pull list, input panel and phone guide.
		if (mIsLookTeacher)
		{
			setContentView(R.layout.activity_personalinfo_teacher);
		}
		else
		{
			setContentView(R.layout.activity_personalinfo_parent_xxxxx);
		}
		initFindViews();
		initViewsEvent();
		initViewsValue();
	}

	public void initFindViews()
	{
		mIvBack = (ImageView) findViewById(R.id.iv_back);
		mRlRootLayout = (RelativeLayout)findViewById(R.id.rl_top);
		mIvHead = (ImageView) findViewById(R.id.iv_head);
		mTvName = (TextView) findViewById(R.id.tv_name);
		mTvRole = (TextView) findViewById(R.id.tv_role);
		mTvClass = (TextView) findViewById(R.id.tv_class);
		mIvPhone = (ImageView) findViewById(R.id.iv_phone);
		mTvPhoneNum = (TextView) findViewById(R.id.tv_phone_num);
		
	
	    tv_title = (TextView) findViewById(R.id.tv_title);
		mParentListView = (ListView)findViewById(R.id.lv_parent);
		mTvParentLabel = (TextView) findViewById(R.id.tv_parent_label);
		mTvBabyLabel = (TextView) findViewById(R.id.tv_baby_label);
		mIvSendMsg = (Button)findViewById(R.id.iv_send_msg);
		
		if (mIsLookTeacher)
		{
			mPullDownView = (KDPullDownListView) findViewById(R.id.pull_list);
			// The record list is the ListView inside the pull-down control, so scroll, touch and
			// adapter calls all go to that inner list.
			mRecordListView = mPullDownView.mListView;
			mRlInputMode = (RelativeLayout)findViewById(R.id.rl_input_mode);
			mBtnSend = (Button)findViewById(R.id.btn_send);
			mEtMsg = (EditText)findViewById(R.id.et_textmessage);	
			// Saved so the default hint can be restored after a reply aimed at a named person has
			// replaced it.
			mDefaultHint = mEtMsg.getHint();
			mRlGuideTeacherPhone=(RelativeLayout) findViewById(R.id.rl_guide_teacher_phone);
		}
		mLlLoading = (LinearLayout)findViewById(R.id.ll_loading);
	}
	
	public void initViewsEvent()
	{
		mIvBack.setOnClickListener(this);
		tv_title.setOnClickListener(this);
		mIvPhone.setOnClickListener(this);
		mIvSendMsg.setOnClickListener(this);
		if (mIsLookTeacher)
		{
			mRecordListView.setFastScrollEnabled(true);
			mRecordListView.setScrollingCacheEnabled(true);
			mRecordListView.setOnScrollListener(this);
			mRecordListView.setOnTouchListener(this);

			if (mPullDownView != null)
			{
				mPullDownView.setRefreshListioner(this);
			}
			mBtnSend.setOnClickListener(this);
			mRlGuideTeacherPhone.setOnClickListener(this);
		
		}
	}

	public void initViewsValue()
	{
		Intent intent = getIntent();
		// The uid, sname and groupName extras describe the person being viewed; groupName is also
		// written into the teacher entity as its class name.
		mTargetUid = intent.getStringExtra("uid");
		mTargetSname = intent.getStringExtra("sname");
		mTargetGroupName = intent.getStringExtra("groupName");
		mTvClass.setText(mTargetGroupName);
		String myUid = preferences.getString("uid", "-1");
		// A stored "t" of "0" marks a teacher login; any other value, including the default "-1",
		// takes the parent branch.
		if ("0".equals(preferences.getString("t", "-1")))
		{// 老师用户
			if ((myUid).equals(mTargetUid))
			{// 自己的宝宝详情
				mUid=mTargetUid;
				mTypeFlag = "1";
			}
			else
			{//其它宝宝详情
				mUid=mTargetUid;
				mTypeFlag = "2";
			}
		}
		else
		{// 家长用户
			if ((myUid).equals(mTargetUid))
			{// 自己的宝宝
				// mType and mPtype are only set on the flag "4" paths; they are sent as type and
				// ptype with every record request.
				mType="1";
				mPtype="0";
				mUid=mTargetUid;
				mTypeFlag = "4";
			}
			else
			{
				if(mIsLookTeacher)
				{//老师的信息
					mType="4";
					mPtype="0";
					mUid=mTargetUid;
					mTypeFlag = "4";
				}
				else
				{//非自己宝宝-点击头像
					mUid=mTargetUid;
					mTypeFlag = "3";
				}
			}
		}
		// The phone guide shows until the user taps it once, which stores false under this key;
		// the default true makes the first visit show it.
		if(mIsLookTeacher&&Boolean.valueOf(getSharedPreferences("abaobao_bling",MODE_PRIVATE).getBoolean("isfirst_guide_teacher_phone",true))){
			mRlGuideTeacherPhone.setVisibility(View.VISIBLE);
		}
		mLlLoading.setVisibility(View.VISIBLE);
		//开启线程去获取数据
		mPageIndex = 0;//翻页参数(默认为第一页)
		// Status 1 asks for the first page; with mPageCount 20 that covers items 0 to 19.
		getPersonalInfo(1,mPageIndex,mPageCount-1);
	}

	@Override
	public void onClick(View v)
	{
		// The title text works as a second back button.
		if (v.equals(mIvBack)||v.equals(tv_title))
		{// 返回
			finish();
		}
		else if (v.equals(mIvPhone)) 
		{
			//电话
			Toast.makeText(PersonalInfoActivity.this, R.string.call_telephone, Toast.LENGTH_SHORT).show();
		}
		else if (v.equals(mIvSendMsg))
		{
			sendMessage();
		}
		else if(v.equals(mBtnSend))
		{
			// Input that Utils.isEmptyString reports as empty sends nothing.
			if(!Utils.isEmptyString(mEtMsg.getText().toString())){
				// Captures the reply position now, so a later reply tap that changes mPosition
				// cannot move this comment to another record; the handler reads it back from arg1.
				final int sendPosition = mPosition;
				new Thread(new Runnable()
				{
					@Override
					public void run()
					{
						int resultSend = 0;
						Message msg = Message.obtain();
						msg.arg1 = sendPosition;
						try
						{
							
							if (!isNetConnect(PersonalInfoActivity.this))
							{
								// Returning here still runs the finally block, so code 111 is
								// posted.
								resultSend = 111;
								return;
							}
							abaobao = getInstance();
							List params = getInstanceParamsByToken();
							
							String ptype;
							// Only a teacher login whose role is not "0" sends ptype "0"; every
							// other case sends the stored isSelectIdentity, defaulting to 1.
							if(AbaobaoApplication.UserMold == 2)//老师端
							{
								if(!"0".equals(AbaobaoApplication.get_role))
								{
									ptype = "0";//老师个人详情
								}
								else
								{
									ptype = preferences.getInt("isSelectIdentity",1)+"";//老师查看家长个人信息
								}
							}
							else if(AbaobaoApplication.UserMold == 1)//家长端
							{
								ptype = preferences.getInt("isSelectIdentity",1)+"";//家长端
							}
							else
							{
								ptype = preferences.getInt("isSelectIdentity",1)+"";//默认家长端
							}
							params.add(new BasicNameValuePair("ptype",ptype));
							params.add(new BasicNameValuePair("nid",mTeacherGrowthRecordList.get(sendPosition).getNid()+""));
							params.add(new BasicNameValuePair("content",mEtMsg.getText().toString()));
							// Recipients are the record's author plus its receivers; replying to a
							// particular comment swaps the receivers for that comment's author.
							String uids=mTeacherGrowthRecordList.get(sendPosition).getUid()+","+mTeacherGrowthRecordList.get(sendPosition).getReceiveruids();
							//@回复
							if(mCommentEntity!=null){
								uids=mTeacherGrowthRecordList.get(sendPosition).getUid()+","+mCommentEntity.getUid();
							}
							params.add(new BasicNameValuePair("uids",uids));
							// Success posts 4 and failure -4, which has no case in
							// mSendCommentsHandler, so only the progress dialog is dismissed; if
							// an exception is thrown, the finally block posts 0 before it leaves
							// the thread.
							boolean sendComments =abaobao.sendComments(params);
							if(sendComments)
							{
								resultSend = 4;
							}
							else
							{
								resultSend = -4;
							}
						}
						finally
						{
							msg.what = resultSend;
							mSendCommentsHandler.sendMessage(msg);
						}
					}
				}).start();
			}
		} 
		else if(v.equals(mRlGuideTeacherPhone)){
			// Hides the guide and stores false, so later visits skip it.
			mRlGuideTeacherPhone.setVisibility(View.GONE);
			SharedPreferences.Editor editor=getSharedPreferences("abaobao_bling",MODE_PRIVATE).edit();
			editor.putBoolean("isfirst_guide_teacher_phone", false);
			editor.commit();
		}
	
	}

	/**
	 * 拨打电话
	 * **/
	public void callTelephone(String phoneNum)
	{
		// No call is made here; the dialog starts it only when the user confirms.
		showCallPhoneDialog(phoneNum);
	}
	
	/**
	 * 群发私信
	 */
	public void sendMessage()
	{

	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		// Registers for reply and close events from record rows, handled in
		// OnReturnPrivateChanged; onDestroy removes the registration.
		Listener.getInstance().addReturnPrivateChangedListener(this);
	}


	/**
	 * 获取班级人员信息列表
	 */
	private void getPersonalInfo(final int privateMessageStatus, final int from,final int to)
	{
		new Thread(new Runnable()
		{
			@SuppressWarnings("unchecked")
			@Override
			public void run()
			{
				synchronized (mCommunicateServerLock)
				{
					Message msg = Message.obtain();
					// Start time used below to make every request last at least one second.
					long start = System.currentTimeMillis();
					abaobao = getInstance();
					try
					{
						if (!isNetConnect(PersonalInfoActivity.this))
						{
							msg.what = 111;
						}
						else
						{
							List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
							// Status 1 is a first-page request and 2 is load-more; any other
							// status posts code 4, which mHandler treats only as a loading reset.
							if (privateMessageStatus == 1)// 正常请求(第一页)
							{
								params.add(new BasicNameValuePair("Token", token));
								params.add(new BasicNameValuePair("uid", mUid));
								if ("1".equals(mTypeFlag) || "3".equals(mTypeFlag))
								{// 宝宝及家长详情
									mFamilyInfoMap = abaobao.getPersonalInfoList(params);
									if (mFamilyInfoMap == null)
									{
										msg.what = -1;
									}
									else
									{
										msg.what = 1;
									}
								}
								else if ("2".equals(mTypeFlag) || "4".equals(mTypeFlag))
								{
									mTeacherInfoEntity = abaobao.getTeacherPersonalInfo(params);
									if (mTeacherInfoEntity == null)
									{
										msg.what = -1;
									}
									else
									{
										//班级名称
										mTeacherInfoEntity.setCname(mTargetGroupName);
										// 成长记录
										if("4".equals(mTypeFlag))
										{
											List params2=new ArrayList();
											params2.add(new BasicNameValuePair("Token", token));
											params2.add(new BasicNameValuePair("from", from+""));
											params2.add(new BasicNameValuePair("to", to+""));
											params2.add(new BasicNameValuePair("type", mType));
											params2.add(new BasicNameValuePair("ptype", mPtype));
											params2.add(new BasicNameValuePair("uid", mUid));
											mTeacherGrowthRecordList = abaobao.getGrowthRecordList(params2);
										}
										msg.what = 1;
									}
								}

							}
							//加载更多
							else if(privateMessageStatus == 2)
							{//加载更多
								// Uses the from and to bounds worked out by onLoadMore, with the
								// same type, ptype and uid as the first page.
								List params2=new ArrayList();
								params2.add(new BasicNameValuePair("Token", token));
								params2.add(new BasicNameValuePair("from", from+""));
								params2.add(new BasicNameValuePair("to", to+""));
								params2.add(new BasicNameValuePair("type", mType));
								params2.add(new BasicNameValuePair("ptype", mPtype));
								params2.add(new BasicNameValuePair("uid", mUid));
								mNewRecordList = abaobao.getGrowthRecordList(params2);
								// A null or empty page is reported as -3 so the footer stops
								// asking for more.
								if (mNewRecordList == null|| mNewRecordList != null&& mNewRecordList.size() == 0)
								{
									msg.what = -3;
								}
								else{
									msg.what = 2;
								}
							}
							else
							{
								msg.what = 4;
							}
						}

						long end = System.currentTimeMillis();
						// Pads short requests to one second: one that finishes in 300 ms sleeps
						// another 700 ms before posting.
						if (end - start < 1000)
						{
							Thread.sleep(1000 + start - end);
						}
					}
					catch (Exception e)
					{
						// Exceptions map to -1 for a first page and -2 for load-more; any other
						// status leaves what at 0, which mHandler does not handle.
						if(privateMessageStatus == 1)
						{
							msg.what = -1;
						}
						else if(privateMessageStatus == 2)
						{
							msg.what = -2;
						}
						Log.e("weibo", "refreshStatus() caught exception!", e);
					}
					finally
					{
						// Posting in finally means mHandler always gets a message, so the loading
						// overlay is always hidden.
						mHandler.sendMessage(msg);
					}
				}
			}
		}).start();
	}
	
	/***
	 * 隐藏加载更多
	 */
	private void hiddenMore()
	{
		// The pull-down view exists only in the teacher layout, so it is checked for null here and
		// in the other pull-down helpers.
		if (mPullDownView != null)
		{
		    mPullDownView.setMore(false);
		}
	}
	
	
	/***
	 * 显示加载更多
	 */
	private void showMore()
	{
		if (mPullDownView != null)
		{
		    mPullDownView.setMore(true);
		}
	}
	/**
	 * loading
	 */
	private void updateRefresh()
	{
		if (mPullDownView != null)
		{
			// Label for the last refresh time, formatted as month-day hour:minute, for example
			// "03-07 14:05".
			String label = getString(R.string.common_pull_refresh_last_update_time) + new SimpleDateFormat("MM-dd HH:mm").format(new Date());
	        sharedPreferencesRefreLoginUser.edit().commit();
			mPullDownView.onRefreshComplete(label);
			mPullDownView.onLoadMoreComplete();
		}
	}



	/**
	 * 刷新适配器，显示老师信息或成长记录结果集
	 * */
	private void notifyTeacherDataSetChanged()
	{
		// Flag "2" shows the teacher header card with the send button; the phone icon and number
		// stay hidden and the record list is hidden.
		if ("2".equals(mTypeFlag))
		{// 老师点击班级列表跳转
			mRlRootLayout.setVisibility(View.VISIBLE);
			
			mTvClass.setVisibility(View.VISIBLE);
			mIvSendMsg.setVisibility(View.VISIBLE);
			mIvPhone.setVisibility(View.GONE);
			mTvPhoneNum.setVisibility(View.GONE);
			if (mRecordListView != null)
			{
				mRecordListView.setVisibility(View.GONE);
			}
			String hurl = mTeacherInfoEntity.getHurl();
			imageLoader.displayImage(hurl, mIvHead);
			mTvName.setText(mTeacherInfoEntity.getName());
			mTvRole.setText(R.string.teacher);
			mTvPhoneNum.setText(mTeacherInfoEntity.getMobile());
		}
		else if ("4".equals(mTypeFlag))
		{// 成长记录列表
			showMore();
			mRlRootLayout.setVisibility(View.GONE);
			mIvHead.setVisibility(View.GONE);
			mTvName.setVisibility(View.GONE);
			mTvRole.setVisibility(View.GONE);
			mTvClass.setVisibility(View.GONE);
			mIvSendMsg.setVisibility(View.GONE);
			mIvPhone.setVisibility(View.GONE);
			mTvPhoneNum.setVisibility(View.GONE);
			mRecordListView.setVisibility(View.VISIBLE);
			if(uid.equals(mTargetUid))
			{
				mIvSendMsg.setVisibility(View.GONE);
			}
			
			// ListView wraps its adapter when header or footer views are added, so a wrapped
			// GrowupAdapter is unwrapped to be reused.
			GrowupAdapter growupAdapter = null;
			ListAdapter adapter = mRecordListView.getAdapter();
			if (adapter instanceof GrowupAdapter)
			{
				growupAdapter = (GrowupAdapter) adapter;
			}
			else if (adapter instanceof WrapperListAdapter)
			{
				WrapperListAdapter wrapperListView = (WrapperListAdapter) adapter;
				growupAdapter = (GrowupAdapter) wrapperListView.getWrappedAdapter();
			}
			
			// The first render creates the adapter; later renders give the same adapter the
			// current list and notify it, so the list keeps its scroll position.
			if (growupAdapter == null)
			{
				growupAdapter = new GrowupAdapter(this, mRecordListView, false, mTeacherInfoEntity,
						mTeacherGrowthRecordList);
				mRecordListView.setAdapter(growupAdapter);
			}
			else
			{
				growupAdapter.setDataSet(mRecordListView, false, mTeacherInfoEntity, mTeacherGrowthRecordList);
				growupAdapter.notifyDataSetChanged();
			}
		}
	}

	private void notifyFamilyDataSetChanged()
	{
		mRlRootLayout.setVisibility(View.VISIBLE);
		mIvPhone.setVisibility(View.VISIBLE);
		mTvPhoneNum.setVisibility(View.VISIBLE);
		mTvParentLabel.setVisibility(View.VISIBLE);
		mParentListView.setVisibility(View.VISIBLE);
		mTvBabyLabel.setVisibility(View.VISIBLE);
		mTvClass.setVisibility(View.GONE);
		// The viewer's own child: the send button and phone are hidden again after the defaults
		// above.
		if ("1".equals(mTypeFlag))// 自己的宝宝
		{
			mIvSendMsg.setVisibility(View.GONE);
			mIvPhone.setVisibility(View.GONE);
			mTvPhoneNum.setVisibility(View.GONE);
		}
		// 家长点击家长头像返回的Json
		else if ("3".equals(mTypeFlag))
		{
			mIvSendMsg.setVisibility(View.VISIBLE);
		}
		StudentInfoEntity parentInfo = null;
		if (mIsLookFather)
		{// 爸爸
			mTvRole.setText(R.string.identity_father);
			// Uses the first father or mother entry, so the map must hold that key with a
			// non-empty list.
			parentInfo = mFamilyInfoMap.get("father").get(0);
		}
		else
		{// 妈妈
			mTvRole.setText(R.string.identity_mother);
			parentInfo = mFamilyInfoMap.get("mother").get(0);
		}
		imageLoader.displayImage(parentInfo.getHurl(), mIvHead);
		mTvName.setText(parentInfo.getName());
		mTvPhoneNum.setText(parentInfo.getMobile());
		final StudentInfoEntity parentInfo2 = parentInfo;
		// Replaces the activity-wide phone listener set in initViewsEvent, so a tap opens the call
		// dialog for this parent's number.
		mIvPhone.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				callTelephone(parentInfo2.getMobile());
			}
		});

		mTvPhoneNum.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				callTelephone(parentInfo2.getMobile());
			}
		});

		mParentListView.setAdapter(new FamilyInfoAdapter(this, mFamilyInfoMap.get("parent_list")));
		setListItemHeight(mParentListView);
	}
	
	/**
	 * 刷新
	 * ***/
	@Override
	public void onRefresh()
	{
		// Waits 1500 ms, then resets to page 0 and reloads; mDelayExeHandler is only used as a
		// posting target.
		mDelayExeHandler.postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
				mPageIndex = 0;
				getPersonalInfo(1,mPageIndex,mPageCount-1);
			}
		}, 1500);
	}

	/**
	 * 载入更多
	 * **/
	@Override
	public void onLoadMore()
	{
		mDelayExeHandler.postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
				mPageIndex++;
				// After the increment, page 1 asks for 20..39 and page 2 for 40..59.
				getPersonalInfo(2,mPageIndex*mPageCount,(mPageIndex+1)*mPageCount-1);
			}
		}, 1500);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState)
	{
		switch (scrollState)
		{
		case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
			// When scrolling stops with the last row visible, the pull-down view is told to load
			// more automatically.
			if (view.getLastVisiblePosition() == (view.getCount() - 1))// 判断是否滚到最后一行
			{
				if (mPullDownView != null)
				{// 自动加载
					mPullDownView.setAutoLoadMore(true);
				}
			}
			break;
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
	{

	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event)
	{
		// Back closes an open input panel and still passes the event on, so the default back
		// handling also runs.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK&& mRlInputMode != null && mRlInputMode.getVisibility() == View.VISIBLE)
		{
			mRlInputMode.setVisibility(View.GONE);
		}
		return super.dispatchKeyEvent(event);
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		Listener.getInstance().removeReturnPrivateChangedListener(this);
	}
	
	
		Handler mDelayExeHandler = new Handler()
		{
			public void handleMessage(Message msg)
			{}
		};
		private Button mBtnSend;
		private EditText mEtMsg;
		private CommentEntity mCommentEntity;
		private CharSequence mDefaultHint;
		private RelativeLayout mRlInputMode;
		/**
		 * Row index of the open reply panel; set to -1 when the panel is closed.
		 */
		int mPosition = 0;
		private RelativeLayout mRlGuideTeacherPhone;
		int iViewChildHeight=0;
		/**
		 * Main-thread receiver for comment results and for the delayed keyboard request (234); any
		 * open progress dialog is dismissed first.
		 */
		Handler mSendCommentsHandler = new Handler()
		{
			public void handleMessage(android.os.Message msg)
			{
				if(topProgressDialog!=null)
				{
					if(topProgressDialog.isShowing())
					{
						topProgressDialog.dismiss();
					}
				}
				switch (msg.what)
				{
				case 234:// 弹出输入法
					showInputManager(mEtMsg);
					break;
				case 111:// 无网络
					show_net_prompt(getString(R.string.no_connection));
					break;
				case -1:
					show_net_prompt(getString(R.string.conn_timeout));
					break;
				// Builds the new comment locally from the input text instead of fetching it again,
				// so the text must still be in mEtMsg; it is cleared only after.
				case 4:// 评论发送成功
					// the record position captured when the comment was sent
					int mPosition = msg.arg1;
					//有新回复
					CommentEntity newComment = new CommentEntity();
					//面板回复
					newComment.setNid(mTeacherGrowthRecordList.get(mPosition).getNid());
					newComment.setContent(mEtMsg.getText().toString());
					newComment.setUid(preferences.getString("uid", ""));
					UserEntity user = new UserEntity();
					user.setUid(preferences.getString("uid", ""));
					user.setSname(AbaobaoApplication.user_name);
					newComment.setUser(user);
					StringBuffer sbuCommentIds=new StringBuffer();
					// commentids is extended with the record's nid: a record with no comments adds
					// it alone, otherwise a comma comes first, so ids "5" with nid 9 become "5,9".
					if(mTeacherGrowthRecordList.get(mPosition).getCommentList().size()==0)
					{
						sbuCommentIds.append(newComment.getNid());
					}
					else
					{
						sbuCommentIds.append(","+newComment.getNid());
					}
					mTeacherGrowthRecordList.get(mPosition).setCnum(mTeacherGrowthRecordList.get(mPosition).getCnum()+1);
					mTeacherGrowthRecordList.get(mPosition).setCommentids(mTeacherGrowthRecordList.get(mPosition).getCommentids()+sbuCommentIds.toString());
					mTeacherGrowthRecordList.get(mPosition).getCommentList().add(newComment);
					mEtMsg.setText("");
					mRlInputMode.setVisibility(View.GONE);
					// The record's first comment triggers a full reload after 1500 ms; later
					// comments only refresh the adapter.
					if(mTeacherGrowthRecordList.get(mPosition).getCommentList().size()==1)
					{
						onRefresh();
					}
					else
					{
						notifyTeacherDataSetChanged();
					}
					hideInputManager(PersonalInfoActivity.this);
					break;
				default:
					break;
				}
			};
		};
		
		private Dialog mCallPhoneDialog;
		private String mTargetUid;
		private String mTargetSname;
		private String mPtype;
		private String mTargetGroupName;
		private String mType;
		
		/**
		 * 拨打电话确认对话框
		 * **/
		private void showCallPhoneDialog(final String mobileNum)
		{
			String message = String.format(getString(R.string.confirm_call_phone), mobileNum);
			// The dialog is built once and reused. Later calls set the new number's message and
			// rebind the buttons to the new number.
			if(mCallPhoneDialog == null)
			{
				mCallPhoneDialog = Utils.showCustomDialog(this,message);
			}
			((TextView) mCallPhoneDialog.findViewById(R.id.tv_common_title)).setText(message);
			Button mBtnConfirm = (Button) mCallPhoneDialog.findViewById(R.id.btn_common_top_confirm);
			Button btnOk = (Button) mCallPhoneDialog.findViewById(R.id.btn_common_bottom_ok);
			Button btnCancle = (Button) mCallPhoneDialog.findViewById(R.id.btn_common_bottom_cancel);
			btnOk.setText(R.string.call_phone);
			mBtnConfirm.setVisibility(View.GONE);
			btnOk.setVisibility(View.VISIBLE);

			// The buttons are bound again on every call so they use the number passed this time.
			btnOk.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					mCallPhoneDialog.cancel();
					// ACTION_CALL dials at once instead of opening the dialer and needs the
					// CALL_PHONE permission.
					Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + mobileNum));
					startActivity(intent);
				}
			});
			btnCancle.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					mCallPhoneDialog.cancel();
				}
			});
			if (!mCallPhoneDialog.isShowing())
				mCallPhoneDialog.show();
		}

		@Override
		public void OnReturnPrivateChanged(int position,int type,Object object)
		{
			// Type 1 opens the reply panel; any other type closes it.
			if(type ==1)
			{
				// 回复动作
				if(mRlInputMode.getVisibility() ==View.GONE)
				{
					mRlInputMode.setVisibility(View.VISIBLE);
					mEtMsg.setText("");
					mCommentEntity = null;
					mEtMsg.setHint(mDefaultHint);
					// Only non-teacher logins can aim a reply at one comment; the hint names its
					// author only when that user's ptype is above 0.
					if(!"0".equals(preferences.getString("t", "-1"))&&object!=null
							&&object instanceof CommentEntity ){
						mCommentEntity = (CommentEntity) object ;
						if(mCommentEntity.getUser()!=null
								&&mCommentEntity.getUser().getPtype()>0)
						{
							String hint = String.format(getString(R.string.comment_to_person), mCommentEntity.getSname()) ;
							mEtMsg.setHint(hint);
						}
					}
					mEtMsg.requestFocus();
					mPosition = position;
					//记录该位置item的高度
					View view =mRecordListView.getChildAt(position);
					if(view !=null)
					{
						Log.d("mListView.getChildAt(p+1)",view.getHeight()+"  ");
						iViewChildHeight=view.getHeight();			
					}
					// Shows the keyboard 200 ms later through code 234 in mSendCommentsHandler.
					mSendCommentsHandler.sendEmptyMessageDelayed(234, 200);
				}
			}
			else
			{
				if(mRlInputMode.getVisibility() ==View.VISIBLE)
				{
					mRlInputMode.setVisibility(View.GONE);
					mEtMsg.setText("");
					mEtMsg.requestFocus();
					mPosition = -1;
					hideInputManager(this);
				}
			}
		}
		@Override
		public boolean onTouch(View v, MotionEvent event)
		{
			// Any touch on the record list closes the panel and hides the keyboard; returning
			// false lets the list still scroll.
			if(mRlInputMode.getVisibility() ==View.VISIBLE)
			{
				mRlInputMode.setVisibility(View.GONE);
			}
			hideInputManager(this);//收回键盘
			
			return false;
		}
	}
