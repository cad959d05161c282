/*
 * Shows one child's profile. It reads the target uid, name and group name from the launching
 * intent, fetches the record on a worker thread, and reveals the content once a Handler message
 * reports success. The worker stores the result in the inherited mFamilyInfoMap, and the UI thread
 * reads it only after that message arrives, always through the first entry under the
 * "defalut_baby" key. The loaded record then drives the phone call, the chat screen, the timeline
 * screen and up to three photo thumbnails that open a full-screen viewer.
 */
package net.calririo.student;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.chat.EMChatManager;
import com.easemob.chatuidemo.ChatActivity;

import java.util.List;

import net.calririo.common.LoadingView;
import net.calririo.entities.StudentInfoEntity;
import net.calririo.utils.Utils;

import org.apache.http.message.BasicNameValuePair;

/**
 * @description 宝宝个人信息页面
 */
public class StudentInfoActivity extends
		net.calririo.student.PersonalInfoBaseActivity implements
		OnClickListener {

	private LoadingView loadingView;
	private LinearLayout llContent;
	private TextView tvTitle;
	private ImageView ivBack, ivPortrait;
	private TextView tvName;
	private TextView tvType;
	private TextView tvPhone;
	private TextView tvClass;
	private LinearLayout tvGrowup;
	private RelativeLayout btnSend;
	private String mobile;

	/**
	 * Serializes fetches: if getStudentInfo runs again while a request is in flight, the second
	 * thread waits here until the first has posted its message.
	 */
	private Object mCommunicateServerLock = new Object();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personalinfo_student);
		initFindViews();
		initViewsValue();
		initViewsEvent();
		// Runs last because the worker reads mTargetUid, which initViewsValue sets from the
		// intent.
		getStudentInfo();
	}

	public void initFindViews() {
		ivBack = (ImageView) findViewById(R.id.ivBack);
		ivPortrait = (ImageView) findViewById(R.id.iv_portrait);
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvName = (TextView) findViewById(R.id.tv_name);
		tvType = (TextView) findViewById(R.id.tv_type);
		tvPhone = (TextView) findViewById(R.id.tv_phone);
		tvClass = (TextView) findViewById(R.id.tv_class);
		tvGrowup = (LinearLayout) findViewById(R.id.tv_growup);
		btnSend = (RelativeLayout) findViewById(R.id.btn_send_msg);
		loadingView = (LoadingView) findViewById(R.id.loadingview);
		llContent = (LinearLayout) findViewById(R.id.llContent);

		loadingView.setLoadingGoing(getResources().getString(
				R.string.loading));
		// The content stays hidden behind the loading view until the handler receives code 4.
		llContent.setVisibility(View.GONE);
	}

	public void initViewsValue() {
		tvTitle.setText(getResources()
				.getString(R.string.detailed_information));
		isTeacher = false;
		Intent intent = getIntent();
		mTargetUid = intent.getStringExtra("uid");
		mTargetSname = intent.getStringExtra("sname");
		mTargetGroupName = intent.getStringExtra("groupName");
	}

	public void initViewsEvent() {
		ivBack.setOnClickListener(this);
		tvPhone.setOnClickListener(this);
		tvGrowup.setOnClickListener(this);
		btnSend.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.equals(ivBack)) {
			StudentInfoActivity.this.finish();
		} else if (v.equals(tvPhone)) {
			// mobile is filled in only by notifyDataChanged, so a tap before the record loads gets
			// the error toast.
			if (!Utils.isEmptyString(mobile)) {
				callTelephone(mobile);
			} else {
				Toast.makeText(this, R.string.mobile_phone_number_error,
						Toast.LENGTH_SHORT).show();
			}
		} else if (v.equals(tvGrowup)) {
			Intent intent = new Intent(StudentInfoActivity.this,
					BabyTimeLineActivity.class);
			intent.putExtra("uid", mTargetUid);
			intent.putExtra("sname", mTargetSname);
			intent.putExtra("groupName", mTargetGroupName);
			startActivity(intent);
		} else if (v.equals(btnSend)) {
			String huser = mFamilyInfoMap.get("defalut_baby").get(0).getHuser();
			String hurl = mFamilyInfoMap.get("defalut_baby").get(0).getHurl();
			String name = mFamilyInfoMap.get("defalut_baby").get(0).getName();
			
            // Chat opens only when the chat client is connected and the record carries a non-empty
            // huser id. The record's hurl and name are passed as the HEAD and NAME extras.
            if (!EMChatManager.getInstance().isConnected())
                Toast.makeText(this, R.string.message_login_fail, Toast.LENGTH_SHORT).show();
            else if(!TextUtils.isEmpty(huser))
            	startActivity(new Intent(this, ChatActivity.class)
	            	.putExtra("userId", huser)
	            	.putExtra("HEAD", hurl)
	            	.putExtra("NAME", name));
            else
            	Toast.makeText(this, R.string.message_chat_fail, Toast.LENGTH_SHORT).show();
		}else if (v.getId() == R.id.iv_0) {
			Intent intent = new Intent(this, PhotoViewActivity.class);
			// The viewer is told it has a single picture only when exactly one exists. iv_1 and
			// iv_2 pass false because notifyDataChanged gives them listeners only when at least
			// two or three pictures exist.
			boolean isSingle = mFamilyInfoMap.get("defalut_baby").get(0)
					.getPics().length == 1 ? true : false;
			intent.putExtra("is_single_picture", isSingle);
			intent.putExtra("position", 0);
			intent.putExtra("imageUrls", mFamilyInfoMap
					.get("defalut_baby").get(0).getLargePics());
			startActivity(intent);
		} else if (v.getId() == R.id.iv_1) {
			Intent intent = new Intent(this, PhotoViewActivity.class);
			intent.putExtra("is_single_picture", false);
			intent.putExtra("position", 1);
			intent.putExtra("imageUrls", mFamilyInfoMap
					.get("defalut_baby").get(0).getLargePics());
			startActivity(intent);
		} else if (v.getId() == R.id.iv_2) {
			Intent intent = new Intent(this, PhotoViewActivity.class);
			intent.putExtra("is_single_picture", false);
			intent.putExtra("position", 2);
			intent.putExtra("imageUrls", mFamilyInfoMap
					.get("defalut_baby").get(0).getLargePics());
			startActivity(intent);
		}
	}

	public void getStudentInfo() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				synchronized (mCommunicateServerLock) {
					Message msg = Message.obtain();
					try {

						// Each early return still reaches the finally block, so the handler always
						// gets a message, and code 111 means no network. An exception from the
						// fetch also sends it, with what left at 0, which the handler's default
						// branch ignores.
						if (!isNetConnect(StudentInfoActivity.this
								.getApplicationContext())) {
							msg.what = 111;
							return;
						}

						// Token parameters from the base class plus the target uid form the
						// request body.
						List<BasicNameValuePair> params = getInstanceParamsByToken();
						BasicNameValuePair param = new BasicNameValuePair(
								"uid", mTargetUid);
						params.add(param);

						mFamilyInfoMap = abaobao.getPersonalInfoList(params);

						if (mFamilyInfoMap == null) {
							msg.what = -4;
						} else {
							msg.what = 4;
						}

					} finally {
						mHandler.sendMessage(msg);
					}
				}
			}
		}).start();
	}

	@SuppressLint("HandlerLeak")
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case -4:
				loadingView.setLoadingFailure(getResources()
						.getString(R.string.common_loading_fail));
				loadingView.invalidate();
				break;
			case 111:
				loadingView.setLoadingFailure(getString(R.string.common_connect_fail));
				loadingView.invalidate();
				break;
			case 4:
				// The send button is hidden when the loaded record's uid equals
				// AbaobaoApplication.uid, compared as strings through concatenation.
				if (mFamilyInfoMap.get("defalut_baby").get(0).getUid().equals("" + AbaobaoApplication.uid)) {
					btnSend.setVisibility(View.GONE);
				}
				loadingView.setLoadingSuccess();
				llContent.setVisibility(View.VISIBLE);
				notifyDataChanged();
				break;
			default:
				break;
			}
		}
	};

	private void notifyDataChanged() {
		StudentInfoEntity info = mFamilyInfoMap.get("defalut_baby").get(
				0);
		imageLoader.displayImage(info.getHurl(), ivPortrait);
		tvName.setText(info.getName());
		tvType.setText(R.string.family);
		// Stored for the phone click handler; the number is not written into the text view here.
		mobile = info.getMobile();
		tvClass.setText(mTargetGroupName);
		tvPhone.setEnabled(true);

		// With a null picture array, the three thumbnails are left as the layout defines them.
		// Otherwise each slot is filled and made clickable only if that index exists, and hidden
		// if not: two pictures show iv_0 and iv_1 and hide iv_2.
		if (mFamilyInfoMap.get("defalut_baby").get(0).getPics() != null) {
			ImageView iv0 = (ImageView) findViewById(R.id.iv_0);
			if (mFamilyInfoMap.get("defalut_baby").get(0).getPics().length > 0) {

				iv0.setOnClickListener(this);
				imageLoader
						.displayImage(
								mFamilyInfoMap.get("defalut_baby").get(
										0).getPics()[0], iv0);
			} else {
				iv0.setVisibility(View.GONE);
			}

			ImageView iv1 = (ImageView) findViewById(R.id.iv_1);
			if (mFamilyInfoMap.get("defalut_baby").get(0).getPics().length > 1) {
				iv1.setOnClickListener(this);
				imageLoader
						.displayImage(
								mFamilyInfoMap.get("defalut_baby").get(
										0).getPics()[1], iv1);
			} else {
				iv1.setVisibility(View.GONE);
			}

			ImageView iv2 = (ImageView) findViewById(R.id.iv_2);
			if (mFamilyInfoMap.get("defalut_baby").get(0).getPics().length > 2) {

				iv2.setOnClickListener(this);
				imageLoader
						.displayImage(
								mFamilyInfoMap.get("defalut_baby").get(
										0).getPics()[2], iv2);
			} else {
				iv2.setVisibility(View.GONE);
			}
		}
		
	}
}
