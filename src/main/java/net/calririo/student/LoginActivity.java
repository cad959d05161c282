/*
 * Handles sign-in for the app. A login click checks the two text fields, then runs doLogin on a
 * background thread and posts the outcome to the main-thread handler as code 1 (success), 2
 * (server refusal) or 111 (no network). On success the handler writes the account data to the
 * "abaobao" SharedPreferences and to static AbaobaoApplication fields, and records the account
 * through MoreUserDao. It may then log in to the chat service, starts push registration on another
 * thread and opens MainActivity. Saved accounts prefill the fields and feed a drop-down
 * PopupWindow, which is held in static fields along with the account list.
 */
package net.calririo.student;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMGroupManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import net.calririo.adapter.MoreUserAdapter;
import net.calririo.db.MoreUserDao;
import net.calririo.db.MoreUserDaoImpl;
import net.calririo.entities.MoreUser;
import net.calririo.entities.UserLogin;
import net.calririo.utils.DebugLog;
import net.calririo.utils.Utils;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Login screen activity; it is the click listener for the login button, the two clear icons, the
 * forgot-password link and the account drop-down arrow.
 */
@SuppressLint("HandlerLeak")
public class LoginActivity extends BaseActivity implements View.OnClickListener {
	protected static final String TAG = LoginActivity.class.getName();
	/**
	 * Set to the newest screen in onCreate and not cleared in onDestroy, so it still points at
	 * this screen after it finishes.
	 */
	public static LoginActivity instance;

	private ImageView icon_moreuser;
	/**
	 * Static so that onClick can test whether the drop-down is showing; it stays null until the
	 * first tap on icon_moreuser opens it.
	 */
	public static PopupWindow popupWindow;
	private MoreUserDao moreuserdao;
	/**
	 * This is null, not empty, when no account is stored, because getMoreUserList returns null
	 * then. Index 0 is the last entry of the DAO's list, since that list is reversed.
	 */
	public static ArrayList<MoreUser> userlist;  // 显示历史登陆的列表
	private TextView mTvForgetPwd;

	private CheckBox savePasswordCB;
	private View line1, line2;
	private ImageView imgHeader, imgLock;
	// TextWatcher
	TextWatcher watcher_pass = new TextWatcher() {

		// Shows the password clear icon only while the field holds text; Utils.isEmptyString
		// decides what counts as empty.
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

			if (Utils.isEmptyString(s.toString())) {
				imgFooter_del.setVisibility(View.GONE);
			} else {
				imgFooter_del.setVisibility(View.VISIBLE);
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};

	/**
	 * Same rule as watcher_pass, but for the user name field and its clear icon imgHeader_del.
	 */
	TextWatcher watcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

			if (Utils.isEmptyString(s.toString())) {
				imgHeader_del.setVisibility(View.GONE);
			} else {
				imgHeader_del.setVisibility(View.VISIBLE);
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {

		}
	};
	private EditText txtPassWord, txtUserName;
	private ImageView imgHeader_del, imgFooter_del;
	private Button btnLogin;
	/**
	 * The no-argument Handler binds to the looper of the creating thread, the main thread here, so
	 * login results posted from the worker thread can safely touch views.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			super.handleMessage(msg);

			// The progress dialog from the login click is closed before any result is acted on,
			// but only while the activity is not finishing.
			if (LoginActivity.this != null && !LoginActivity.this.isFinishing()) {
				if (topProgressDialog != null) {
					topProgressDialog.dismiss();
				}
			}

			switch (msg.what) {
			// Success case: msg.obj is the UserLogin that doLogin stored.
			case 1:
				UserLogin user1 = (UserLogin) msg.obj;
				AbaobaoApplication.isActive = false;

				if (user1 != null) {
					// Every key is staged on one editor and saved together by commit below. The
					// password and chat password are saved as empty strings when the save-password
					// box is unticked.
					SharedPreferences.Editor mEditor = getSharedPreferences("abaobao",
							Context.MODE_PRIVATE).edit();
					mEditor.putString("token", user1.getQuery());
					mEditor.putString("uid", user1.getUserid() + "");
					mEditor.putString("userpass", savePasswordCB.isChecked()
							? txtPassWord.getText().toString() : "");
					mEditor.putString("username", txtUserName.getText()
							.toString());
					mEditor.putString("account", user1.getAccount());
					mEditor.putString("accountName", user1.getName());
					mEditor.putString("Nname", user1.getNname());
					mEditor.putInt("usermold", user1.getUsermold());
					mEditor.putInt("sex", user1.getSex());

					// 暂存入口
					AbaobaoApplication.UserMold = user1.getUsermold();
					AbaobaoApplication.uid = user1.getUserid();
					AbaobaoApplication.query = user1.getQuery();

					// 用户默认头像
					mEditor.putString("login_user_head", user1.getHead());
					mEditor.putInt("hx_role", user1.getHXRole());
					mEditor.putString("hx_uuid", user1.getHXUuid());
					mEditor.putString("hx_user", user1.getHXUser());
					mEditor.putString("hx_pwd", savePasswordCB.isChecked() ? user1.getHXPwd() : "");
					// School, role and class values come only from userinfo; the class id is taken
					// from the first entry of classnameEntityList.
					if (user1.userinfo != null) {
						mEditor.putString("schoolid", user1.userinfo.sid);
						AbaobaoApplication.get_role = user1.userinfo.position;
						mEditor.putString("t", user1.userinfo.position);
						mEditor.putString("sname", user1.userinfo.sname);
						mEditor.putString("login_user_classid",
								user1.userinfo.classnameEntityList.get(0).cid);
						AbaobaoApplication.get_role = user1.userinfo.position;
						AbaobaoApplication.class_name = user1.userinfo.classname;
						mEditor.putString("classname",
								user1.userinfo.classname);
						AbaobaoApplication.class_id = user1.userinfo.classnameEntityList
								.get(0).cid;

						if (AbaobaoApplication.get_role.equals("0")) {// 家长
							// For role 0 the display name is the stored "name" preference followed
							// by the account name, e.g. with no "name" preference and account name
							// X it becomes "nameX".
							mEditor.putString("login_user",
									preferences.getString("name", "name")
											+ user1.getName());
						} else {
							if (AbaobaoApplication.get_role.equals("1")) {
								// 0:家长，1：教师，2：校长，3：管理员，4：保安
								mEditor.putString("login_user", user1.getName());
							} else if (AbaobaoApplication.get_role.equals("2")) {
								mEditor.putString("login_user", user1.getName());
							} else if (AbaobaoApplication.get_role.equals("3")) {
								mEditor.putString("login_user", user1.getName());
							} else if (AbaobaoApplication.get_role.equals("4")) {
								mEditor.putString("login_user", user1.getName());
							}
						}
					}
					// The key is "upload_wifi" plus the uid, e.g. "upload_wifi42" for uid 42. It
					// is set to true only when the key is absent, so a value saved on an earlier
					// login is kept.
					if (!preferences.contains("upload_wifi"
							+ AbaobaoApplication.uid)) {
						AbaobaoApplication.isSetUploadWifi = true;
						mEditor.putBoolean("upload_wifi"
								+ AbaobaoApplication.uid, true);
					}
					if (!preferences.contains("upload_wifi"
							+ AbaobaoApplication.uid)) {
					}
					// commit saves synchronously, so the values are on disk before the follow-up
					// requests start.
					mEditor.commit();
					// Role "0" skips the school-level request; the binding and family requests run
					// for every role.
					if (!"0".equals(AbaobaoApplication.get_role)) {
						getSchoolLevelNewThread(user1.getQuery());
					}
					getUserBindingInfo(LoginActivity.this, user1.getQuery());
					getFamilyMemberInfo(user1.getQuery());
					// IM login,userMold is 2 and has IM user
					MoreUser mu = new MoreUser();
					// Records the account for the drop-down list. The password is kept only when
					// the box is ticked, matching what was written to preferences.
					mu.setUserName(txtUserName.getText().toString());
					if (savePasswordCB.isChecked()) {
						mu.setPassWord(txtPassWord.getText().toString());
					} else {
						mu.setPassWord("");
					}
					moreuserdao.saveUser(mu);

					// A chat login failure goes to emCallBack, which retries once with the same
					// credentials.
					if (AbaobaoApplication.UserMold == 2
							&& !TextUtils.isEmpty(user1.getHXUser())
							&& !TextUtils.isEmpty(user1.getHXPwd())) {
						EMChatManager.getInstance().login(user1.getHXUser(),
								user1.getHXPwd(), emCallBack);
					}
					// Push registration keeps running on its own thread after SelectActivity
					// finishes this screen.
					registPushData();
					SelectActivity();
				} else {
					Toast.makeText(
							LoginActivity.this,
							R.string.login_exception_please_contact_service,
							Toast.LENGTH_SHORT).show();
				}
				break;
			// Failure case: the server's error text from abaobao is shown when present, otherwise
			// a generic message.
			case 2:
				if (!TextUtils.isEmpty(abaobao.getErrorMessage())) {
					Toast.makeText(LoginActivity.this,
							abaobao.getErrorMessage(), Toast.LENGTH_SHORT)
							.show();
				} else {
					Toast.makeText(
							LoginActivity.this,
							R.string.login_exception_please_contact_service,
							Toast.LENGTH_SHORT).show();
				}

				break;
			// No-network case, set by the login thread before any request is sent.
			case 111:
				Toast.makeText(LoginActivity.this, R.string.common_connect_fail,
						Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};
	private UserLogin userLogin;

	/**
	 * Order matters: views are found first, then initViewsValue fills them and initViewsEvent
	 * attaches listeners.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		setContentView(R.layout.activity_login);
		initFindViews();
		initViewsValue();
		initViewsEvent();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The account drop-down holds this screen's views; the next login screen makes its own.
		popupWindow = null;
	}

	public void initFindViews() {
		txtPassWord = (EditText) findViewById(R.id.txtPassword);
		txtUserName = (EditText) findViewById(R.id.txtUsername);
		btnLogin = (Button) findViewById(R.id.btn_login);
		imgHeader_del = (ImageView) findViewById(R.id.imgHeader_del);
		imgFooter_del = (ImageView) findViewById(R.id.imgFooter_del);
		icon_moreuser = (ImageView) findViewById(R.id.icon_moreuser);
		savePasswordCB = (CheckBox) findViewById(R.id.savePasswordCB);
		mTvForgetPwd = (TextView) findViewById(R.id.tv_forget_pwd);
		line1 = findViewById(R.id.line1);
		line2 = findViewById(R.id.line2);
		imgHeader = (ImageView) findViewById(R.id.imgHeader);
		imgLock = (ImageView) findViewById(R.id.imgLock);
		icon_moreuser.setImageBitmap(Utils.readBitMap(this, R.drawable.moreuser_down));
	}

	/**
	 * The DAO is created before the list is loaded, because getMoreUserList reads through it. The
	 * fields are prefilled from index 0; an empty stored password unticks the save box, otherwise
	 * the box keeps its layout state.
	 */
	public void initViewsValue() {
		moreuserdao = new MoreUserDaoImpl(dbHelper);
		userlist = getMoreUserList();
		// 默认显示点登陆帐号的名字
		if (userlist != null) {
			txtUserName.setText(userlist.get(0).getUserName());
			txtPassWord.setText(userlist.get(0).getPassWord());
			if ("".equals(userlist.get(0).getPassWord())) {
				savePasswordCB.setChecked(false);
			}

		}
	}

	/**
	 * Each focus listener shows only the focused field's clear icon, and only when that field has
	 * text. It also swaps the underline drawable and resets the field icon on focus loss.
	 */
	public void initViewsEvent() {
		btnLogin.setOnClickListener(this);
		imgHeader_del.setOnClickListener(this);
		imgFooter_del.setOnClickListener(this);
		mTvForgetPwd.setOnClickListener(this);
		icon_moreuser.setOnClickListener(this);

		// 获取焦点变化
		txtUserName.addTextChangedListener(watcher);
		txtPassWord.addTextChangedListener(watcher_pass);
		txtPassWord.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {

				imgHeader_del.setVisibility(View.GONE);
				imgFooter_del
						.setVisibility((hasFocus && txtPassWord.getText()
								.length() > 0) ? View.VISIBLE : View.GONE);
				if (hasFocus) {
					line2.setBackgroundResource(R.drawable.bg_line_down);
				} else {
					imgLock.setImageResource(R.drawable.icon_password);
					line2.setBackgroundResource(R.drawable.bg_line);
				}

			}
		});

		txtUserName.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {

				imgHeader_del
						.setVisibility((hasFocus && txtUserName.getText()
								.length() > 0) ? View.VISIBLE : View.GONE);
				imgFooter_del.setVisibility(View.GONE);
				if (hasFocus) {
					line1.setBackgroundResource(R.drawable.bg_line_down);
				} else {
					imgHeader.setImageResource(R.drawable.icon_user);
					line1.setBackgroundResource(R.drawable.bg_line);
				}

			}
		});
	}

	/**
	 * Handles clicks by view identity. Login needs a non-empty user name and then a password; the
	 * first empty field gets focus and a toast, and no request is sent.
	 */
	@Override
	public void onClick(View v) {
		if (v.equals(btnLogin)) {
			if (Utils.isEmptyString(txtUserName.getText().toString())) {
				txtUserName.requestFocus();
				Toast.makeText(this,
						getString(R.string.pleaase_input_username),
						Toast.LENGTH_SHORT).show();
			} else if (Utils.isEmptyString(txtPassWord.getText().toString())) {
				txtPassWord.requestFocus();
				Toast.makeText(this, getString(R.string.please_input_password),
						Toast.LENGTH_SHORT).show();
			} else {

				showProgressDialog(this, "",
						getString(R.string.logining), new Thread(new Runnable() {

							@Override
							public void run() {
								// The network work runs off the main thread; the message, with
								// what set to 111, 1 or 2, is posted to handler once the check or
								// doLogin returns.
								Message msg = Message.obtain();
								if (!isNetConnect(LoginActivity.this)) {
									msg.what = 111;
								} else {
									doLogin(msg);
								}
								handler.sendMessage(msg);
							}
						}));

			}

		} else if (v.equals(imgHeader_del)) {
			txtUserName.setText("");
		} else if (v.equals(imgFooter_del)) {
			txtPassWord.setText("");
		} else if (v.equals(mTvForgetPwd)) {
			setIntentFormTo(this, ForgetPwdActivity.class);
		} else if (v.equals(icon_moreuser)) {
			// Tapping the arrow toggles the drop-down: it opens only when userlist has entries,
			// and a tap while it shows closes it.
			if (popupWindow == null || !popupWindow.isShowing()) {
				if (userlist != null) {
					if (userlist.size() > 0) {
						showWindow(line1);
					}
				}
			} else {
				try {
					popupWindow.dismiss();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

	}

	/**
	 * Returns null instead of an empty list, so callers test for null. Otherwise it reverses the
	 * DAO's list in place and returns it.
	 */
	private ArrayList<MoreUser> getMoreUserList() {
		ArrayList<MoreUser> userlist = moreuserdao.getUerList();
		if (userlist.size() == 0) {
			return null;
		} else {
			Collections.reverse(userlist);
			return userlist;
		}

	}

	/**
	 * The first call builds a ListView over userlist and wraps it in a PopupWindow as wide as
	 * parent, 2 px below it. Outside touch plus a background drawable let a tap outside close it.
	 * Later calls reshow the same window.
	 */
	private void showWindow(View parent) {
		if (popupWindow == null) {
			ListView listView = new ListView(this);
			listView.setDivider(new ColorDrawable(getResources().getColor(R.color.light_gray_transparent)));
			listView.setDividerHeight(2);
			listView.setAdapter(new MoreUserAdapter(userlist, this, moreuserdao));
			popupWindow = new PopupWindow(listView, parent.getWidth(),
					ViewGroup.LayoutParams.WRAP_CONTENT);
			popupWindow.setFocusable(true);
			popupWindow.setOutsideTouchable(true);
			popupWindow.setBackgroundDrawable(new BitmapDrawable());
			popupWindow.showAsDropDown(parent, 0, 2);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				// Copies the chosen account into both fields. position indexes userlist directly,
				// so the adapter has to list accounts in the same order.
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					popupWindow.dismiss();
					txtUserName.setText(userlist.get(position).getUserName());
					txtPassWord.setText(userlist.get(position).getPassWord());
					if ("".equals(userlist.get(position).getPassWord())) {
						savePasswordCB.setChecked(false);
					}
				}
			});

		} else {
			popupWindow.showAsDropDown(parent, 0, 2);
		}

	}

	/**
	 * Runs on the worker thread and only fills msg: what 1 with the UserLogin in obj, or 2 when
	 * abaobao.login returns null. The request sends the name, the password, the app version, an
	 * "android <release>" os string and the pcode resource. userLogin is also kept for the chat
	 * retry in emCallBack.
	 */
	private void doLogin(Message msg) {

		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("username", txtUserName.getText()
				.toString()));
		params.add(new BasicNameValuePair("password", txtPassWord.getText()
				.toString()));
		params.add(new BasicNameValuePair("version", Utils
				.getVersionName(this)));
		params.add(new BasicNameValuePair("os", "android "
				+ android.os.Build.VERSION.RELEASE));
		params.add(new BasicNameValuePair("pcode", getString(R.string.growup_text)));

		userLogin = abaobao.login(params);

		if (userLogin == null) {
			msg.what = 2;
		} else {
			msg.what = 1;
			msg.obj = userLogin;
		}
	}

	/**
	 * Filled by the push thread and reused by tagAliasCallback for its one retry.
	 */
	private Set<String> tagSet;

	/**
	 * On a new thread this first registers the device with the server, sending IMEI, os, uid alias
	 * and an empty tag. Then, for UserMold 2 only, it fetches tag strings and sends them with the
	 * uid alias through JPushInterface. One tag that fails Utils.isValidTagAndAlias aborts the
	 * whole set with a toast, so no alias or tags are sent. Toasts go through runOnUiThread
	 * because this is not the main thread.
	 */
	private void registPushData() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				List<BasicNameValuePair> nvps = getInstanceParamsByToken();
				nvps.add(new BasicNameValuePair("tag", ""));
				TelephonyManager tm = (TelephonyManager) LoginActivity.this
						.getSystemService(Context.TELEPHONY_SERVICE);
				nvps.add(new BasicNameValuePair("imei", tm.getDeviceId()));
				nvps.add(new BasicNameValuePair("os", "android "
						+ android.os.Build.VERSION.RELEASE));
				nvps.add(new BasicNameValuePair("alias", preferences.getString(
						"uid", "")));
				abaobao.registPushData(nvps);

				tagSet = new LinkedHashSet<String>();

				if (AbaobaoApplication.UserMold == 2) {
					List<BasicNameValuePair> params = getInstanceParamsByToken();
					String[] tags = abaobao.getJpushTags(params);
					if (tags != null) {
						for (String sTagItme : tags) {
							if (!Utils.isValidTagAndAlias(sTagItme)) {
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										Toast.makeText(LoginActivity.this,
												R.string.error_tag_gs_empty,
												Toast.LENGTH_SHORT).show();
									}
								});
								return;
							}
							tagSet.add(sTagItme);
						}
						JPushInterface.setAliasAndTags(getApplicationContext(),
								preferences.getString("uid", ""), tagSet,
								tagAliasCallback); // 极光推送
					} else {
						final String message = abaobao.getErrorMessage();
						if (!TextUtils.isEmpty(message)) {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									Toast.makeText(LoginActivity.this, message,
											Toast.LENGTH_SHORT).show();
								}
							});
						}
					}
				}
			}
		}).start();
	}

	private void SelectActivity() {
		startOtherActivity(MainActivity.class);
	}
	/**
	 * finish takes the login screen off the back stack, so pressing back from the new screen does
	 * not return here.
	 */
	private void startOtherActivity(Class<?> cls){
		Intent mIntent = new Intent(LoginActivity.this, cls);
		startActivity(mIntent);
		finish();
	}
	// 这里处理的是极光推送的别名 集合
	TagAliasCallback tagAliasCallback = new TagAliasCallback() {
		// Allows one retry: the first non-zero result resends the alias and tags with this same
		// callback, and a second shows a toast.
		public boolean connectAgain = true;

		@Override
		public void gotResult(int arg0, java.lang.String arg1,
				java.util.Set<java.lang.String> arg2) {
			DebugLog.d("JPush", "tag and alias = " + arg0);
			// Any non-zero code counts as a failure; a zero code needs no action.
			if (arg0 != 0) {
				if (connectAgain) {
					connectAgain = false;
					JPushInterface.setAliasAndTags(getApplicationContext(),
							preferences.getString("uid", ""), tagSet,
							this);
				} else {
					Toast.makeText(LoginActivity.this,
							R.string.jpush_regist_failed, Toast.LENGTH_SHORT)
							.show();
				}
			}
		}
	};

	/**
	 * 环信登录回调
	 */

	EMCallBack emCallBack = new EMCallBack() {
		// Same single-retry pattern: the first onError logs in again with the credentials kept in
		// userLogin, and later errors show a long toast with the error text.
		public boolean connectAgain = true;

		@Override
		public void onSuccess() {
			// Loads cached groups and conversations, fetches groups from the server, then
			// broadcasts TYPE 1 to the home receiver. An exception is only printed, so the
			// broadcast is skipped if any load step throws.
			DebugLog.s("EMC onSuccess");
			try {
				EMGroupManager.getInstance().loadAllGroups();
				EMChatManager.getInstance().loadAllConversations();
				EMGroupManager.getInstance().getGroupsFromServer();

				sendBroadcast(new Intent("net.abaobao.service.frame_home_receiver").putExtra(
						"TYPE", 1));
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		@Override
		public void onProgress(int arg0, String arg1) {
		}

		@Override
		public void onError(int arg0, String arg1) {
			DebugLog.s("EMC onError");
			if (connectAgain) {
				connectAgain = false;
				if (userLogin != null) {
					EMChatManager.getInstance().login(userLogin.getHXUser(),
							userLogin.getHXPwd(), this);
				}
			} else {
				// The message is built here and shown through runOnUiThread, so the toast is
				// always posted to the main thread.
				final String message = getString(R.string.message_login_fail_2, arg1);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(getApplicationContext(), message,
								Toast.LENGTH_LONG).show();
					}
				});
			}
		}
	};
}
