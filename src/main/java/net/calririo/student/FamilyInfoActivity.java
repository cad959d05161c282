/*
 * Shows one parent's profile (portrait, name, relation and phone), a list of parent details and,
 * for most user types, a list of children, all loaded from the server on a background thread.
 * onCreate finds the views and wires the listeners. initViewsValue then reads the target uid and
 * viewing mode from the Intent and the stored user type, and starts getFamilyInfo. The worker
 * thread fills the inherited mFamilyInfoMap and posts a result code to mHandler; on code 4 the
 * handler runs notifyDataChanged on the main thread, which picks the father or mother entry by
 * isLookFather. Tapping the phone row passes the shown parent's mobile to callTelephone, and
 * tapping a child opens that child's timeline.
 */
package net.calririo.student;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.calririo.adapter.BabyInfoAdapter;
import net.calririo.adapter.ParentInfoAdapter;
import net.calririo.common.LoadingView;
import net.calririo.entities.StudentInfoEntity;
import net.calririo.utils.Utils;

import org.apache.http.message.BasicNameValuePair;

public class FamilyInfoActivity extends PersonalInfoBaseActivity implements
		View.OnClickListener {
	private TextView tvClass;
	private ImageView ivBack;
	private ImageView ivPortrait;
	private TextView tvTitle;
	private TextView tvName;
	private TextView tvType;// 亲属关系
	private TextView tvPhone;
	private ListView lvParentInfo;
	private ListView lvBabyInfo;
	private RelativeLayout rlContent;
	private LoadingView loadingView;
	private RelativeLayout tv_growup;
	private RelativeLayout tv_phone_relativeLayout;
	private RelativeLayout btn_send_msg;
	private RelativeLayout btnSend;
	private StudentInfoEntity fatherInfoEntity;
	private StudentInfoEntity motherInfoEntity;
	private ArrayList<StudentInfoEntity> babyInfoList;
	/**
	 * Held by the loading thread for the whole request, so if getFamilyInfo were started again the
	 * fetches would run one at a time instead of writing mFamilyInfoMap together.
	 */
	private Object mCommunicateServerLock = new Object();// 同步锁
	/**
	 * Chooses which of the map's "father" or "mother" entries drives the header, the adapter mode
	 * and the phone number; the false default shows the mother.
	 */
	private boolean isLookFather = false;// 是否只查看父亲信息
	/**
	 * Read from preference "t" in initViewsValue; notifyDataChanged shows the child list for any
	 * value except "-1".
	 */
	private String type = "-1";//-1未确认，0教师
	/**
	 * Stays -1 when a teacher views someone else, because the teacher branch only assigns it when
	 * the uids match.
	 */
	private int infoShowType = -1;// -1：未设置，0：教师查看自己，1：查看他人，2：查看自己

	/**
	 * 创建父母信息
	 * 
	 * @param savedInstanceState
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_personalinfo_parent);
		// Views must be found before listeners and values are set, because the next two calls
		// dereference those fields; initViewsValue also starts the network load, so it runs last.
		initFindViews();
		initViewsEvent();
		initViewsValue();

	}

	/**
	 * 控件初始化
	 * 
	 */
	public void initFindViews() {
		this.tvClass = (TextView) this.findViewById(R.id.tv_class);
		this.ivBack = (ImageView) this.findViewById(R.id.ivBack);
		this.ivPortrait = (ImageView) this.findViewById(R.id.iv_portrait);
		this.tvTitle = (TextView) this.findViewById(R.id.tvTitle);// 标题
		this.tvName = (TextView) this.findViewById(R.id.tv_name);// 名字
		this.tvType = (TextView) this.findViewById(R.id.tv_type);// 父母关系。
		this.tvPhone = (TextView) this.findViewById(R.id.tv_phone);// 电话。
		this.lvParentInfo = (ListView) this.findViewById(R.id.lv_parentinfo);// 上半部分list
		this.lvBabyInfo = (ListView) this.findViewById(R.id.lv_babyinfo);// 下半部分list
		this.rlContent = (RelativeLayout) this.findViewById(R.id.rl_content);
		this.loadingView = (LoadingView) this.findViewById(R.id.loadingview);
		tv_phone_relativeLayout = (RelativeLayout) this.findViewById(R.id.tv_phone_relativeLayout);
		btn_send_msg = (RelativeLayout) this.findViewById(R.id.btn_send_msg);

	}

	/**
	 * 控件赋值
	 * 
	 */
	public void initViewsValue() {
		this.tvTitle.setText(getString(R.string.personal_info));
		// The user type and own uid both default to "-1" when missing; a missing "uid" extra is
		// null and never equals myUid, so a non-teacher then gets mode 1.
		type = preferences.getString("t", "-1");
		Intent intent = getIntent();
		mTargetUid = intent.getStringExtra("uid");
		mTargetSname = intent.getStringExtra("sname");
		mTargetGroupName = intent.getStringExtra("groupName");
		isLookFather = intent.getBooleanExtra("isLookFather", false);
		// The content stays hidden behind the loading view until mHandler receives code 4.
		loadingView.setLoadingGoing("资料加载中...");
		rlContent.setVisibility(View.GONE);
		String myUid = preferences.getString("uid", "-1");

		// Worked cases: a teacher viewing their own uid gets mode 0, with the phone row disabled
		// and messaging hidden. A teacher viewing another uid keeps every action. Other users get
		// mode 2 for themselves (phone icon cleared, phone text disabled, messaging hidden) or
		// mode 1 for anyone else.
		if ("0".equals(type)) {//教师信息，没有对自己信息操作的功能
			if (myUid.equals(mTargetUid)) {
				//此页面查看自己信息，只能查看，无其他功能，类型0
				infoShowType = 0;
				tv_phone_relativeLayout.setEnabled(false);
				btn_send_msg.setVisibility(View.GONE);
			}
		} else {
			if (myUid.equals(mTargetUid)) {
				//此页面查看自己信息，类型2
				infoShowType = 2;
				tvPhone.setCompoundDrawables(null, null, null, null);
				tvPhone.setEnabled(false);
				btn_send_msg.setVisibility(View.GONE);
			} else {
				//此页面查看他人信息，类型1
				infoShowType = 1;
			}
		}

		// The load starts only after the mode is decided, so the handler always finds the final
		// view state.
		getFamilyInfo();

	}

	public void initViewsEvent() {
		this.ivBack.setOnClickListener(this);
		this.btn_send_msg.setOnClickListener(this);
		this.tv_phone_relativeLayout.setOnClickListener(this);
		this.lvParentInfo.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {

			}
		});
		this.lvBabyInfo.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Each child row opens BabyTimeLineActivity with that child's uid and name; pid is
				// "0" when the entry's type is "0", otherwise the entry's own pid. babyInfoList is
				// assigned together with the adapter, so rows exist only once it is filled.
				Intent intent = new Intent(FamilyInfoActivity.this,
						BabyTimeLineActivity.class);
				if (babyInfoList.get(position).getType().equals("0")) {
					intent.putExtra("pid", "0");
				} else {
					intent.putExtra("pid", babyInfoList.get(position).getPid());
				}
				intent.putExtra("uid", babyInfoList.get(position).getUid());
				intent.putExtra("sname", babyInfoList.get(position).getName());
				FamilyInfoActivity.this.startActivity(intent);
			}
		});

	}

	@SuppressLint("HandlerLeak")
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 4:
				// 获取亲属信息成功
				loadingView.setLoadingSuccess();
				rlContent.setVisibility(View.VISIBLE);
				// Runs here rather than on the worker thread because it updates adapters and text
				// views.
				notifyDataChanged();
				break;
			case -4:
				loadingView.setLoadingFailure();
				loadingView.invalidate();
				break;
			case 111:
				loadingView.setLoadingFailure(getString(R.string.common_connect_fail));
				loadingView.invalidate();
				break;
			default:
				break;
			}
		}

	};

	@Override
	public void onClick(View v) {
		if (v.equals(this.ivBack)) {
			finish();
		} else if (v.equals(tv_phone_relativeLayout)) {
			// Uses the first entry of the same "father" or "mother" list that notifyDataChanged
			// displays; an empty number is ignored.
			String phoneNumber = mFamilyInfoMap.get(isLookFather ? "father" : "mother").get(0).getMobile();
			if (!Utils.isEmptyString(phoneNumber)) {
				callTelephone(phoneNumber);
			}
		} else if (v.equals(btn_send_msg)) {
			sendMessage();
		}
	}

	/**
	 * 获取亲属信息
	 */
	private void getFamilyInfo() {
		// Network I/O cannot run on the Android main thread, so the request gets its own thread
		// and reports back only through mHandler.
		new Thread(new Runnable() {

			@Override
			public void run() {
				synchronized (mCommunicateServerLock) {
					Message msg = Message.obtain();
					long sysTimeStart = System.currentTimeMillis();
					abaobao = getInstance();
					try {
						if (isNetConnect(getApplicationContext())) {
							List<BasicNameValuePair> pairs = getInstanceParamsByToken();
							pairs.add(new BasicNameValuePair(
									"uid", mTargetUid));
							mFamilyInfoMap = abaobao.getPersonalInfoList(pairs);
							if (mFamilyInfoMap == null) {
								msg.what = -4;
							} else {
								msg.what = 4;
							}
							// 加载至少持续一秒
							long sysTimeEnd = System.currentTimeMillis();
							long loadTime = sysTimeEnd - sysTimeStart;
							// Keeps the spinner visible at least one second: if the request took
							// 300 ms, the thread sleeps start + 1000 − end = 700 ms. The offline
							// code 111 skips this and is posted at once.
							if (loadTime < 1000) {
								Thread.sleep(sysTimeStart + 1000 - sysTimeEnd);
							}
						} else {
							msg.what = 111;
							
						}
					} catch (Exception e) {
						e.printStackTrace();
						msg.what = -4;
					} finally {
						// Posting from finally guarantees the handler hears back on every path, so
						// the loading view never stays in its loading state.
						mHandler.sendMessage(msg);
					}
				}
			}
		}).start();
	}

	/**
	 * 取得数据后更新异步更新数据
	 */
	private void notifyDataChanged() {
		// Both parents are read even though only one is shown, because the last line picks the
		// phone number between them.
		fatherInfoEntity = mFamilyInfoMap.get("father").get(0);
		motherInfoEntity = mFamilyInfoMap.get("mother").get(0);
		if (isLookFather) {
			imageLoader.displayImage(fatherInfoEntity.getHurl(), ivPortrait,
					displayOptions);
			tvName.setText(fatherInfoEntity.getName());
			tvType.setText("爸爸");
			// Adapter mode 1 selects the father's details and mode 2 the mother's.
			lvParentInfo.setAdapter(new ParentInfoAdapter(this, mFamilyInfoMap,
					1));
			setListItemHeight(lvParentInfo);
		} else {
			imageLoader.displayImage(motherInfoEntity.getHurl(), ivPortrait,
					displayOptions);
			tvName.setText(motherInfoEntity.getName());
			tvType.setText(getString(R.string.family_mother));
			lvParentInfo.setAdapter(new ParentInfoAdapter(this, mFamilyInfoMap,
					2));
			setListItemHeight(lvParentInfo);
		}

		// A teacher sees the children, and the phone text loses its icon and is disabled.
		if (type.equals("0")) {//教师查看
			babyInfoList = (ArrayList<StudentInfoEntity>) mFamilyInfoMap.get("baby_list");
			lvBabyInfo
					.setAdapter(new BabyInfoAdapter(getApplicationContext(), babyInfoList));
			
			tvPhone.setCompoundDrawables(null, null, null, null);
			tvPhone.setEnabled(false);
			setListItemHeight(lvBabyInfo);

		} else if (!type.equals("-1")) {
			babyInfoList = (ArrayList<StudentInfoEntity>) mFamilyInfoMap.get("baby_list");
			lvBabyInfo
					.setAdapter(new BabyInfoAdapter(getApplicationContext(), babyInfoList));
			setListItemHeight(lvBabyInfo);

		}
		tvPhone.setText((isLookFather ? fatherInfoEntity : motherInfoEntity).getMobile());
	}

}
