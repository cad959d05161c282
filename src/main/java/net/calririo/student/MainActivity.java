/*
 * Runs the app's main screen: a bottom navigation bar with five tabs, each of which embeds a child
 * activity's window into one container through the LocalActivityManager. onCreate wires the views,
 * broadcast receivers and chat connection listener, then shows tab 3 and starts background checks.
 * Each onResume repeats the network work: update check, caching the H5 URL, the review banner, the
 * offline dialog for conflict or bad token, and the latest-notification fetch. Receivers
 * registered in registerListener drive tab switches, badges, nav bar visibility, the upgrade
 * dialog and new chat messages. State is shared through static AbaobaoApplication fields,
 * AppSetting and SharedPreferences.
 */
package net.calririo.student;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.easemob.EMConnectionListener;
import com.easemob.chat.EMChat;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.chatuidemo.ChatActivity;
import com.easemob.chatuidemo.NotifyUtils;
import com.easemob.exceptions.EaseMobException;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.calririo.db.CAddress;
import net.calririo.db.MessageNotificationCenter;
import net.calririo.entities.Join_CAddressEntity;
import net.calririo.entities.LatestNotifyMsg;
import net.calririo.entities.WelcomePicData;
import net.calririo.http.HttpConstants;
import net.calririo.http.HttpHelper;
import net.calririo.service.UploadGrowthMessageService;
import net.calririo.utils.AppSetting;
import net.calririo.utils.DebugLog;
import net.calririo.utils.FileUtils;
import net.calririo.utils.Utils;
import net.calririo.view.utils.DoubleButtonDialog;

import org.apache.http.Header;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

@SuppressLint({ "SimpleDateFormat", "HandlerLeak" })
public class MainActivity extends BaseActivity implements View.OnClickListener {
	// Tracks the back-press window: the first press arms it, and a second press while it is armed
	// leaves to the home screen.
	private Exit exit = new Exit();

	private TextView audit_msg, audit_link;
	private LinearLayout audit_toast;
	// Message.what codes matched by aduithandler; that handler also matches the literal 111 for a
	// connection-failure toast.
	private final int CLOSEAUDIT_SUSSESS = 3;
	private final int CLOSEAUDIT_FAIT = 4;

	//已经到过有线新功能页面
	public boolean isO2OVisited = true;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// Views are looked up first because initViewsEvent and the receivers touch them. initValue
		// runs after registerListener so that the frame_home_receiver broadcast it sends reaches
		// the ServiceFrameHomeReceiver registered just before it.
		initViews();
		initViewsEvent();
		registerListener();
		initValue();

		p = getSharedPreferences("abaobao_bling", Context.MODE_PRIVATE);
		t = preferences.getString("t", "-1");
		// Starts on tab 3 (KindergartenActivity) by embedding it directly, without going through
		// onClick's icon updates.
		changeScrollView(3);
		int isSelectIdentity = preferences.getInt("isSelectIdentity", 0);
		// getInstance is called so the notification center exists before its static dbHelper is
		// assigned.
		MessageNotificationCenter.getInstance();
		MessageNotificationCenter.dbHelper=dbHelper;
		// emListener reports disconnects; onResume later reads the conflict flag it sets.
		EMChatManager.getInstance().addConnectionListener(emListener);
		// The visit check is a server call, so it runs on a worker thread and posts the badge
		// change back with runOnUiThread, since views may only be touched on the UI thread.
		if (isNetConnect(this)) {
			new Thread() {
				public void run() {
					List<BasicNameValuePair> params = getInstanceParamsByToken();
					params.add(new BasicNameValuePair("os", "1"));
					isO2OVisited = abaobao.isO2OVisited(params);
					MainActivity.this.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							// The "me" badge shows only for UserMold 2, role "0" and a false visit
							// result. isO2OVisited starts true, so the badge stays hidden until
							// the check answers false.
							if (AbaobaoApplication.UserMold == 2&&"0".equals(AbaobaoApplication.get_role)&&!isO2OVisited) {
								nav_newcount_me.setVisibility(View.VISIBLE);
								
							}else{
								nav_newcount_me.setVisibility(View.GONE);
							}
						}
					});
				};
			}.start();
		}
		getWelcomePic();
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		// emListener reads this flag to decide whether to show the offline dialog at once or leave
		// it to the next onResume.
		isForeground = true;
		if (isNetConnect(this)) {
			getVersionUpdate();
			preferences = getSharedPreferences("abaobao", Context.MODE_PRIVATE);
			h5Url = preferences.getString("h5url", "");
			// getUrl runs on this instance's first resume, or on any resume while no h5url is
			// cached. Clearing isFirst means a later resume refetches only if the cache is still
			// empty.
			if (isFirst|| "".equals(h5Url)) {
				isFirst = false;
				getUrl();
			}
		}
		
		// initValue clears isapplieding for UserMold 2, so the review banner can appear only for
		// other modes.
		if(AbaobaoApplication.isapplieding){
			audit_toast.setVisibility(View.VISIBLE);
			audit_msg.setText(R.string.under_review);
			audit_link.setText(R.string.see_detail);
		}else{
			audit_toast.setVisibility(View.GONE);
		}
		// The conflict flag is set by emListener and cleared by onConnected or the dialog's
		// confirm button. While it is set, the unread refresh is skipped and the conflict dialog
		// (type 1) is shown instead.
		if (!AppSetting.getInstance(this).isConflict()) {
			// 刷新tab未读数
			updateUnreadLabel();
			EMChatManager.getInstance().activityResumed();
		} else {
			offlineDialog(1);
		}
		// bBadToken is set when a notify fetch returns result -2. The user is logged out and the
		// bad-token dialog (type 2) is shown.
		if (AbaobaoApplication.bBadToken) {
			logoutWork();
			offlineDialog(2);
		}
		// isLatest turns true only after a successful fetch or updateData, so the fetch repeats on
		// every resume until one succeeds.
		if (!isLatest) {
			getLatestNotify();
		}
		if (AbaobaoApplication.UserMold == 2&&"0".equals(AbaobaoApplication.get_role)&&!isO2OVisited) {
			nav_newcount_me.setVisibility(View.VISIBLE);
		}else{
			nav_newcount_me.setVisibility(View.GONE);
		}
	}

	// Two paths. With the FIR debug switch on, a background check may offer a dialog that opens
	// the download page. Otherwise the update check and DAU report run at most once per day: the
	// stored getLastVersionTime string is compared with today's date in the simple_date_format
	// pattern, and an empty value at first run always differs. On the same day, only a stored
	// versionUpgrade of "true" forces another check.
	private void getVersionUpdate() {
		if (HttpConstants.DEBUG_UPDATE_BY_FIR) {
			new AsyncTask<Void, Void, Boolean>() {


				@Override
				protected Boolean doInBackground(Void... params) {
					return abaobao.checkUpdateOnFir(Utils.getVersionCode(MainActivity.this));
				}

				@Override
				protected void onPostExecute(Boolean result) {
					super.onPostExecute(result);
					if(result){
						new DoubleButtonDialog(MainActivity.this).showDialog(getString(R.string.found_version), new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								// Opens the download page through an ACTION_VIEW intent, so
								// whichever app handles the link shows it.
								Intent intent = new Intent();
								intent.setAction("android.intent.action.VIEW");
								Uri content_url = Uri.parse("http://app-download.example/app");
								intent.setData(content_url);
								startActivity(intent);
							}
						});
					}
				}
			}.execute();
		} else {
			String tempDate = preferences.getString("getLastVersionTime", "");
			Date date = new Date();
			SimpleDateFormat dateFormat = new SimpleDateFormat(getString(R.string.simple_date_format));
			String todayDate = dateFormat.format(date);
			if (!tempDate.equals(todayDate)) {
				checkUpdate();
				doDAU();
			} else {
				SharedPreferences sh = getSharedPreferences("abaobao", Context.MODE_PRIVATE);
				String twoLevelForceUpgradeNew = sh.getString("versionUpgrade", "false");
				if (Boolean.parseBoolean(twoLevelForceUpgradeNew)) {
					checkUpdate();
				}
			}
			// The pending-upgrade dialog shows once: the show flag is committed as false before
			// the dialog opens, so later resumes skip it until something sets the flag again.
			if (preferences.getBoolean("level_isShowHaveNewVersionDialog", false) && preferences.getBoolean("level_isHaveNewVersion", false)) {
				SharedPreferences.Editor mEditor = preferences.edit();
				mEditor.putBoolean("level_isShowHaveNewVersionDialog", false);
				mEditor.commit();
				showUpgradeDialog(this);
			}
		}
	}

	// Cached copy of the prefs value, reread in every online onResume.
	private String h5Url = "";

	// Posts the token plus the common params. A result of 0 stores query.h5url in the "abaobao"
	// prefs; any other result shows the server's message. Parse errors are swallowed and the
	// editor is still committed, with nothing written. Network failures are ignored, and the empty
	// cache makes the next resume retry.
	public void getUrl() {
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.put("Token", AbaobaoApplication.token);
		params = HttpHelper.addCommParams(HttpConstants.GET_HTML_URL, params);
		client.post(HttpConstants.GET_API + HttpConstants.GET_HTML_URL, params, new TextHttpResponseHandler() {
			@SuppressLint("CommitPrefEdits")
			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				SharedPreferences preferences = getSharedPreferences("abaobao", Context.MODE_PRIVATE);
				SharedPreferences.Editor mEditor = preferences.edit();
				try {
					JSONObject jsonObject = new JSONObject(responseString);
					if (jsonObject.getInt("result") == 0) {
						JSONObject query = jsonObject.getJSONObject("query");
						mEditor.putString("h5url", query.getString("h5url"));
					} else {
						AbaobaoApplication.showShortToast(jsonObject.getString("message"));
					}
				} catch (Exception e) {
				}
				mEditor.commit();
			}

			@Override
			public void onFailure(int arg0, Header[] arg1, String arg2, Throwable arg3) {
			}

		});
	}

	// nav_newcount_me is an ImageView dot, while the other badge views are TextViews that hold a
	// number.
	public void initViews() {
		nav_growup = (ImageView) findViewById(R.id.nav_growup);
		nav_interact = (ImageView) findViewById(R.id.nav_interact);
		nav_kindergarten = (ImageView) findViewById(R.id.nav_kindergarten);
		nav_contact = (ImageView) findViewById(R.id.nav_contact);
		nav_me = (ImageView) findViewById(R.id.nav_me);

		container = (LinearLayout) findViewById(R.id.containerBody);
		ll_nav = (LinearLayout) findViewById(R.id.ll_nav);

		nav_rl_growup = (RelativeLayout) findViewById(R.id.nav_rl_growup);
		nav_rl_interact = (RelativeLayout) findViewById(R.id.nav_rl_interact);
		nav_r1_kindergarten = (RelativeLayout) findViewById(R.id.nav_rl_kindergarten);
		nav_rl_contact = (RelativeLayout) findViewById(R.id.nav_rl_contact);
		nav_rl_me = (RelativeLayout) findViewById(R.id.nav_rl_me);

		nav_tx_growup = (TextView) findViewById(R.id.nav_tx_growup);
		nav_tx_interact = (TextView) findViewById(R.id.nav_tx_interact);
		nav_tx_kindergarten = (TextView) findViewById(R.id.nav_tx_kindergarten);
		nav_tx_contact = (TextView) findViewById(R.id.nav_tx_contact);
		nav_tx_me = (TextView) findViewById(R.id.nav_tx_me);

		nav_newcount_growup = (TextView) findViewById(R.id.nav_newcount_growup);
		nav_newcount_interact = (TextView) findViewById(R.id.nav_newcount_interact);
		nav_newcount_kindergarten = (TextView) findViewById(R.id.nav_newcount_kindergarten);
		nav_newcount_me = (ImageView) findViewById(R.id.nav_newcount_me);
		
		audit_toast = (LinearLayout) findViewById(R.id.audit_toast);
		audit_msg = (TextView)findViewById(R.id.audit_msg);
		audit_link = (TextView)findViewById(R.id.audit_link);
		
	}

	// The stored counts come back as an array, with growth at index 0 and interact at index 1.
	// They are sent as a broadcast without a TYPE extra, so ServiceFrameHomeReceiver takes its
	// default branch and adds them to the growth badge.
	public void initValue() {
		abaobao = getInstance();
		caddress = new CAddress(dbHelper);
		rolelist = new HashMap<String, String>();
		rolelist.put("0", "学生");

		int[] sArr = dbHelper.getNotificationMessage(preferences.getString("uid", ""));

		if (sArr != null) {
			Intent intent = new Intent("net.abaobao.service.frame_home_receiver");
			intent.putExtra("grouwn_count", sArr[0]);
			intent.putExtra("interact_count", sArr[1]);
			sendBroadcast(intent);
		}
		// For UserMold 2 the applying flag is forced off, which keeps the review banner hidden in
		// onResume.
		if (AbaobaoApplication.UserMold == 2) {
			AbaobaoApplication.isapplieding = false;
		}

	}

	// Every navigation view routes to the same onClick, which tells them apart by identity.
	public void initViewsEvent() {
		nav_growup.setOnClickListener(this);
		nav_contact.setOnClickListener(this);
		nav_kindergarten.setOnClickListener(this);
		nav_interact.setOnClickListener(this);
		nav_tx_kindergarten.setOnClickListener(this);
		nav_me.setOnClickListener(this);

		nav_rl_growup.setOnClickListener(this);
		nav_rl_interact.setOnClickListener(this);
		nav_rl_contact.setOnClickListener(this);
		nav_rl_me.setOnClickListener(this);
		
		audit_toast.setOnClickListener(this);
	}
	// Returns the name of the first address matched for the code, or null when the lookup gives
	// null or an empty list.
	private String getPreAddess(String code) {
		ArrayList<Join_CAddressEntity> list = caddress.getAddress(code);
		if (list != null && list.size() > 0) {
			return list.get(0).getName();
		}
		return null;
	}

	private void registerListener() {
		// 角标提醒
		IntentFilter entrusted_filter = new IntentFilter();
		entrusted_filter.addAction("net.abaobao.service.updateapplied"); // 审核过程
		frameHomeReceiver = new ServiceFrameHomeReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("net.abaobao.service.frame_home_receiver");
		registerReceiver(frameHomeReceiver, intentFilter);
		


		// 手势的广播接收者
		controlNavigetionReceiver = new ControlNavigetionReceiver();
		IntentFilter controlNavigetionReceiverfilter = new IntentFilter();
		controlNavigetionReceiverfilter.addAction("net.abaobao.controlNavigetionReceiver");
		registerReceiver(controlNavigetionReceiver, controlNavigetionReceiverfilter);
		// 注册新版本通知广播接收者
		serviceHaveVersionNotificationReceiver = new ServiceHaveVersionNotificationReceiver();
		IntentFilter serviceHaveVersionNotificationReceiverFilter = new IntentFilter();
		serviceHaveVersionNotificationReceiverFilter.addAction("version_new_notification");
		registerReceiver(serviceHaveVersionNotificationReceiver, serviceHaveVersionNotificationReceiverFilter);

		// 上传数据
		startService(new Intent(getApplication(), UploadGrowthMessageService.class));
		UploadGrowthMessageService.dbHelper = dbHelper;
		UploadGrowthMessageService.abaobao = getInstance();
		UploadGrowthMessageService.token = token;

		// 注册一个接收消息的BroadcastReceiver
		msgReceiver = new NewMessageBroadcastReceiver();
		IntentFilter intentFilter2 = new IntentFilter(EMChatManager.getInstance().getNewMessageBroadcastAction());
		// The chat SDK's new-message action is an ordered broadcast. Priority 3 lets this receiver
		// run before lower-priority receivers and stop them with abortBroadcast in doInReceiver.
		intentFilter2.setPriority(3);
		registerReceiver(msgReceiver, intentFilter2);
	}

	// Each branch embeds its tab, gives the chosen tab its "down" drawable and tab_normal color,
	// and resets the other four to their selectors and action_menu_normal. Only the tab-1 branch
	// also refetches the latest notifications.
	@Override
	public void onClick(View arg0) {
		if (arg0.equals(nav_rl_growup) || arg0.equals(nav_growup)) {
			changeScrollView(1);
			nav_growup.setImageResource(R.drawable.nav_home_down);
			nav_tx_growup.setTextColor(getResources().getColor(R.color.tab_normal));
			nav_interact.setImageResource(R.drawable.navigation_selector_interact);
			nav_tx_interact.setTextColor(getResources().getColor(R.color.action_menu_normal));
			nav_kindergarten.setImageResource(R.drawable.navigation_selector_kindergarten);
			nav_tx_kindergarten.setTextColor(getResources().getColor(R.color.action_menu_normal));
			nav_contact.setImageResource(R.drawable.navigation_selector_addressbook);
			nav_tx_contact.setTextColor(getResources().getColor(R.color.action_menu_normal));
			nav_me.setImageResource(R.drawable.navigation_selector_me);
			nav_tx_me.setTextColor(getResources().getColor(R.color.action_menu_normal));
			getLatestNotify();
		} else if (arg0.equals(nav_rl_interact) || arg0.equals(nav_interact)) {
			changeScrollView(2);
			nav_growup.setImageResource(R.drawable.navigation_selector_growup);
			nav_tx_growup.setTextColor(getResources().getColor(R.color.action_menu_normal));
			nav_interact.setImageResource(R.drawable.nav_class_down);
			nav_tx_interact.setTextColor(getResources().getColor(R.color.tab_normal));
			nav_kindergarten.setImageResource(R.drawable.navigation_selector_kindergarten);
			nav_tx_kindergarten.setTextColor(getResources().getColor(R.color.action_menu_normal));
			nav_contact.setImageResource(R.drawable.navigation_selector_addressbook);
			nav_tx_contact.setTextColor(getResources().getColor(R.color.action_menu_normal));
			nav_me.setImageResource(R.drawable.navigation_selector_me);
			nav_tx_me.setTextColor(getResources().getColor(R.color.action_menu_normal));
		} else if (arg0.equals(nav_r1_kindergarten) || arg0.equals(nav_kindergarten) || arg0.equals(nav_tx_kindergarten)) {
			changeScrollView(3);
			nav_growup.setImageResource(R.drawable.navigation_selector_growup);
			nav_tx_growup.setTextColor(getResources().getColor(R.color.action_menu_normal));
			nav_interact.setImageResource(R.drawable.navigation_selector_interact);
			nav_tx_interact.setTextColor(getResources().getColor(R.color.action_menu_normal));
			nav_kindergarten.setImageResource(R.drawable.nav_school_down);
			nav_tx_kindergarten.setTextColor(getResources().getColor(R.color.tab_normal));
			nav_contact.setImageResource(R.drawable.navigation_selector_addressbook);
			nav_tx_contact.setTextColor(getResources().getColor(R.color.action_menu_normal));
			nav_me.setImageResource(R.drawable.navigation_selector_me);
			nav_tx_me.setTextColor(getResources().getColor(R.color.action_menu_normal));
		} else if (arg0.equals(nav_rl_contact) || arg0.equals(nav_contact)) {
			changeScrollView(4);
			nav_growup.setImageResource(R.drawable.navigation_selector_growup);
			nav_tx_growup.setTextColor(getResources().getColor(R.color.action_menu_normal));
			nav_interact.setImageResource(R.drawable.navigation_selector_interact);
			nav_tx_interact.setTextColor(getResources().getColor(R.color.action_menu_normal));
			nav_kindergarten.setImageResource(R.drawable.navigation_selector_kindergarten);
			nav_tx_kindergarten.setTextColor(getResources().getColor(R.color.action_menu_normal));
			nav_contact.setImageResource(R.drawable.nav_addressbook_nordown);
			nav_tx_contact.setTextColor(getResources().getColor(R.color.tab_normal));
			nav_me.setImageResource(R.drawable.navigation_selector_me);
			nav_tx_me.setTextColor(getResources().getColor(R.color.action_menu_normal));

		} else if (arg0.equals(nav_rl_me) || arg0.equals(nav_me)) {
			changeScrollView(5);
			nav_growup.setImageResource(R.drawable.navigation_selector_growup);
			nav_tx_growup.setTextColor(getResources().getColor(R.color.action_menu_normal));
			nav_interact.setImageResource(R.drawable.navigation_selector_interact);
			nav_tx_interact.setTextColor(getResources().getColor(R.color.action_menu_normal));
			nav_kindergarten.setImageResource(R.drawable.navigation_selector_kindergarten);
			nav_tx_kindergarten.setTextColor(getResources().getColor(R.color.action_menu_normal));
			nav_contact.setImageResource(R.drawable.navigation_selector_addressbook);
			nav_tx_contact.setTextColor(getResources().getColor(R.color.action_menu_normal));
			nav_me.setImageResource(R.drawable.nav_me_down);
			nav_tx_me.setTextColor(getResources().getColor(R.color.tab_normal));

		}
	}

	// Maps 1 to 5 onto the tab activities and uses the number as the child id, so 3 gives id "3".
	// The container is cleared first, so only the selected child's decor view is shown.
	private void changeScrollView(int view) {
		Intent intent = null;
		if (view == 1) {
			intent = new Intent(this, HomeActivity.class);
		} else if (view == 2) {
			intent = new Intent(this, ClassActivity.class);
		} else if (view == 3) {
			intent = new Intent(this, KindergartenActivity.class);
		} else if (view == 4) {
			intent = new Intent(this, AddressListActivity.class);
		} else if (view == 5) {
			intent = new Intent(this, MyActivity.class);
		}
		container.removeAllViews();
		container.addView(getLocalActivityManager().startActivity("" + view, intent).getDecorView());
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Only the first ACTION_DOWN of a back press is consumed; key repeats and all other keys
		// go to the default dispatch.
		if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			pressAgainExit();
			return true;
		}
		return super.dispatchKeyEvent(event);
	}

	// First press: show a toast and arm the window. A second press while armed sends the user to
	// the launcher instead of finishing. finish() runs only if no home activity can be started.
	private void pressAgainExit() {
		if (exit.isExit()) {
			try {
				Intent intent = new Intent(Intent.ACTION_MAIN);
				intent.addCategory(Intent.CATEGORY_HOME);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
			} catch (ActivityNotFoundException e) {
				e.printStackTrace();
				finish();
			}

		} else {
			Toast.makeText(getApplicationContext(), R.string.again_to_exit_current_app, Toast.LENGTH_SHORT).show();
			exit.doExitInOneSecond();
		}
	}

	// isExit is set on the UI thread and reset from a separate HandlerThread after the delay.
	class Exit {
		private boolean isExit = false;

		public void doExitInOneSecond() {
			isExit = true;
			HandlerThread handlerThread = new HandlerThread("doTask");
			handlerThread.start();
			// Each arm starts a new HandlerThread whose looper clears the flag 3000 ms later.
			new Handler(handlerThread.getLooper()).postDelayed(task, 3000);

		}

		private Runnable task = new Runnable() {
			@Override
			public void run() {
				isExit = false;
			}
		};

		public boolean isExit() {
			return isExit;
		}

		public void setExit(boolean isExit) {
			this.isExit = isExit;
		}
	}

	ServiceFrameHomeReceiver frameHomeReceiver;

	// Dispatches on the TYPE extra. 0 clicks the interact tab; 1 refreshes badges; 3 shows tab 1
	// and zeroes its badge; 4 to 7 fetch and merge one notification section. Any other value,
	// including the default -1 when TYPE is missing, adds grouwn_count to the growth badge.
	public class ServiceFrameHomeReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context arg0, Intent intent) {
			Bundle b = intent.getExtras();
			int type = b.getInt("TYPE", -1);

			if(type==0){
				// performClick goes through onClick, so the tab icons update too, unlike the
				// type-3 branch, which only swaps the content.
				nav_rl_interact.performClick();
			}else if (1 == type) {
				refreshTabNInteract();
			} else if (2 == type) {
				
			} else if (3 == type) {
				changeScrollView(1);
				resetGrowupBadge();

			}else if (4 == type) {
				addMessage("notify");
			}else if (5 == type) {
				addMessage("course");
			}else if (6 == type) {
				//special
				addMessage("special");
			}else if(7==type){
				addMessage("pick");
			} else {
				// The badge text is parsed and increased: a badge showing "2" with grouwn_count 3
				// becomes "5". A count of 0 or less leaves the badge untouched.
				int grouwn_count = Integer.parseInt(nav_newcount_growup.getText().toString());
				int add = b.getInt("grouwn_count", 0);
				if (add > 0) {
					nav_newcount_growup.setVisibility(View.VISIBLE);
					nav_newcount_growup.setText("" + (grouwn_count + add));
				}

				

			}
		}
	}

	ServiceHaveVersionNotificationReceiver serviceHaveVersionNotificationReceiver;

	// Uses the same once-only rule as getVersionUpdate: the flag is cleared before the upgrade
	// dialog shows.
	public class ServiceHaveVersionNotificationReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context arg0, Intent arg1) {

			if (preferences.getBoolean("level_isShowHaveNewVersionDialog", false) && preferences.getBoolean("level_isHaveNewVersion", false)) {
				SharedPreferences.Editor mEditor = preferences.edit();
				mEditor.putBoolean("level_isShowHaveNewVersionDialog", false);
				mEditor.commit();
				showUpgradeDialog(MainActivity.this);

			}

		}
	};

	// Passes the isgone extra to lHandler by calling handleMessage directly, so the nav bar
	// changes at once on the receiver's thread instead of through the message queue.
	public class ControlNavigetionReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context arg0, Intent intent) {
			Boolean isgone = intent.getBooleanExtra("isgone", false);
			Message message = new Message();
			message.obj = isgone;
			lHandler.handleMessage(message);
		}
	}

	ControlNavigetionReceiver controlNavigetionReceiver;
	// Static, so lHandler reaches the bar through the class; it holds the bar of the most recently
	// created instance.
	public static LinearLayout ll_nav;// 用来控制手势
	public Boolean flag;
	private NewMessageBroadcastReceiver msgReceiver;
	private LinearLayout container;
	private ImageView nav_growup, nav_interact, nav_kindergarten, nav_contact, nav_me, nav_newcount_me;
	TextView nav_newcount_growup, nav_newcount_interact, nav_newcount_kindergarten;
	private Map rolelist;
	private Dialog offlineDialog;
	@SuppressWarnings("unused")
	private String t;
	private RelativeLayout nav_rl_growup, nav_rl_contact, nav_r1_kindergarten, nav_rl_interact, nav_rl_me;
	private TextView nav_tx_growup, nav_tx_contact, nav_tx_interact, nav_tx_kindergarten, nav_tx_me;

	SharedPreferences p;

	private CAddress caddress;

	private boolean isForeground;

	@SuppressLint("HandlerLeak")
	Handler aduithandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {

			case CLOSEAUDIT_SUSSESS:
				topProgressDialog.dismiss();
				audit_toast.setVisibility(View.GONE);
				break;
			case CLOSEAUDIT_FAIT:
				topProgressDialog.dismiss();
				break;
			case 111:
				Toast.makeText(MainActivity.this, R.string.common_connect_fail, Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	};
	// onConnected clears the conflict flag. A disconnect with code -1014 sets it, then posts the
	// logout and dialog through handler so they run there instead of inside the SDK callback.
	EMConnectionListener emListener = new EMConnectionListener() {
		@Override
		public void onConnected() {

			AppSetting.getInstance(MainActivity.this).setConflict(false);

		}

		@Override
		public void onDisconnected(int error) {
			if (error == -1014) {

				AppSetting.getInstance(MainActivity.this).setConflict(true);

				MainActivity.this.handler.post(new Runnable() {

					@Override
					public void run() {
						logoutWork();
						// 显示帐号在其他设备登陆dialog
						if (isForeground) {
							offlineDialog(1);
						}

					}
				});
			}
		}
	};
	private boolean isFirst = true;

	// The dialog is built once and cached, so type picks the message only on the first call; later
	// calls reshow that same dialog. It cannot be cancelled. Confirm finishes every tracked
	// activity, clears the list, opens LoginActivity and clears the conflict flag.
	private void offlineDialog(int type) {

		if (offlineDialog == null) {
			offlineDialog = new AlertDialog.Builder(this, 5).setTitle(R.string.offline)
					.setMessage(1 == type ? R.string.offline_connect_conflict : R.string.offline_bad_token).setCancelable(false).setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface arg0, int arg1) {

							for (int i = 0; i < AbaobaoApplication.sActivityList.size(); i++) {
								AbaobaoApplication.sActivityList.get(i).finish();
							}
							AbaobaoApplication.sActivityList.clear();
							Intent intent = new Intent();
							intent.setClass(MainActivity.this, LoginActivity.class);
							intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivity(intent);

							AppSetting.getInstance(MainActivity.this).setConflict(false);
						}
					}).create();

		}

		offlineDialog.show();
	}

	// If ChatActivity is open on this conversation (the group id for group chats, the sender
	// otherwise), it returns without aborting, so ChatActivity receives the broadcast. Otherwise
	// it stops the broadcast and refreshes the badges.
	private void doInReceiver(String from, EMMessage message, BroadcastReceiver broadcastReceiver) {
		if (ChatActivity.activityInstance != null) {
			if (message.getChatType() == EMMessage.ChatType.GroupChat) {
				if (message.getTo().equals(ChatActivity.activityInstance.getToChatUsername()))
					return;
			} else {
				if (from.equals(ChatActivity.activityInstance.getToChatUsername()))
					return;
			}
		}
		// 中止广播，否则在ChatActivity中会收到这个广播
		broadcastReceiver.abortBroadcast();
		// 刷新tab未读数
		refreshTabNInteract();

	}

	
	// The conversation key is the sender for single chats and the group id (getTo) for group
	// chats. HEAD and NAME are copied from the conversation's last message when it has one;
	// otherwise they are fetched from the server on a worker thread, and doInReceiver then runs on
	// the UI thread.
	private class NewMessageBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(final Context context, final Intent intent) {
			// 消息id
			String msgId = intent.getStringExtra("msgid");
			// 收到这个广播的时候，message已经在db和内存里了，可以通过id获取mesage对象
			final EMMessage message = EMChatManager.getInstance().getMessage(msgId);
			if (message == null)
				return;
			final String from;
			// 消息发给谁
			if (message != null && message.getChatType() == EMMessage.ChatType.Chat) {
				from = intent.getStringExtra("from");
			}else{
				
				from = message.getTo();
			}
			// 消息对应的chat
			final EMMessage.ChatType chatType = message.getChatType();
			// 可能是新消息
			DebugLog.s("main msgCount = " + EMChatManager.getInstance().getConversation(from).getMsgCount());
			boolean hasData = false;
			try {
				if (EMChatManager.getInstance().getConversation(from).getMsgCount() > 0) {
					EMMessage lastEM = EMChatManager.getInstance().getConversation(from).getLastMessage();
					String head = lastEM.getStringAttribute("HEAD");
					String name = lastEM.getStringAttribute("NAME");
					message.setAttribute("HEAD", head);
					message.setAttribute("NAME", name);
					hasData = true;
				}
			} catch (EaseMobException e1) {
				e1.printStackTrace();
			}
			DebugLog.s("hasData = " + hasData);
			if (!hasData)
				new Thread() {
					@Override
					public void run() {
						List<BasicNameValuePair> params = getInstanceParamsByToken();
						if (chatType == EMMessage.ChatType.Chat)
							params.add(new BasicNameValuePair("huser", from));

						else if (chatType == EMMessage.ChatType.GroupChat && "0".equals(AbaobaoApplication.get_role))
							params.add(new BasicNameValuePair("huser", intent.getStringExtra("from")));
						else
							params.add(new BasicNameValuePair("groupid", from));
						DebugLog.s("main get param = " + params.toString());
						String[] userInfo = abaobao.getHXUserInfo(params);
						// On a null result, only the server error (if any) is shown; doInReceiver
						// is not called, so the badges are not refreshed for this message.
						if (userInfo == null) {
							if (!TextUtils.isEmpty(abaobao.getErrorMessage())) {
								runOnUiThread(new Runnable() {

									@Override
									public void run() {
										Toast.makeText(MainActivity.this, abaobao.getErrorMessage(), Toast.LENGTH_SHORT).show();
									}
								});

							}
						} else {
							String head = userInfo[0];
							String name = userInfo[1];
							message.setAttribute("HEAD", head);
							message.setAttribute("NAME", name);
							DebugLog.s("main get = " + name);
							DebugLog.s("main get = " + head);

							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									doInReceiver(from, message, NewMessageBroadcastReceiver.this);
								}
							});
						}
					};
				}.start();
			else
				doInReceiver(from, message, NewMessageBroadcastReceiver.this);

		}
	}
	@Override
	protected void onPause() {
		super.onPause();
		
		JPushInterface.onPause(this);//极光推送
		// Cleared here so emListener defers the conflict dialog while the activity is hidden.
		isForeground = false;
	}

	@Override
	protected void onDestroy() {
		// msgReceiver is unregistered without a null check because registerListener always creates
		// it. Resetting the conflict and bad-token flags lets a new instance start without the old
		// offline state.
		super.onDestroy();
		if (frameHomeReceiver != null) {
			unregisterReceiver(frameHomeReceiver);
		}
		if (serviceHaveVersionNotificationReceiver != null) {
			unregisterReceiver(serviceHaveVersionNotificationReceiver);
		}
		if (controlNavigetionReceiver != null) {
			unregisterReceiver(controlNavigetionReceiver);
		}

		unregisterReceiver(msgReceiver);
		AppSetting.getInstance(this).setConflict(false);
		AbaobaoApplication.bBadToken = false;
	}

	// 刷新角标数字
	public void refreshTabNInteract() {
		if (2 != AbaobaoApplication.UserMold)
			return;

		updateUnreadLabel();
	}

	public void updateUnreadLabel() {
	};

	// Set after the first successful notify fetch or merge; onResume stops refetching once it is
	// true.
	private boolean isLatest = false;
	// msg.obj must be a Boolean, true to hide the static nav bar and false to show it.
	Handler lHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			Boolean isgone = (Boolean) msg.obj;
			if (isgone) {
				MainActivity.ll_nav.setVisibility(View.GONE);
			} else {
				MainActivity.ll_nav.setVisibility(View.VISIBLE);
			}
		}
	};

	// An empty body is ignored. A result of 0 stores the whole LatestNotifyMsg, refreshes badges
	// and sets isLatest. A result of -2 also raises bBadToken for the next onResume, and every
	// nonzero result shows the server's message. Parse exceptions and network failures are
	// silently dropped.
	private void getLatestNotify() {
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.put("Token", AbaobaoApplication.token);
		params = HttpHelper.addCommParams(HttpConstants.LATEST_NOTIFY, params);

		client.post(HttpConstants.GET_API + HttpConstants.LATEST_NOTIFY, params, new TextHttpResponseHandler() {

			@Override
			public void onSuccess(int arg0, Header[] arg1, String arg2) {
				if (Utils.isEmptyString(arg2)) {
					return;
				}
				try {
					JSONObject jsonObject = new JSONObject(arg2);
					int result = jsonObject.getInt("result");
					if (result == 0) {
						JSONObject query = jsonObject.getJSONObject("query");
						LatestNotifyMsg obj = new LatestNotifyMsg(query);
						if (obj != null) {

							AppSetting.getInstance(MainActivity.this).setLatestNotifyMsg(obj);
							refreshTabNInteract();
							isLatest = true;

						}
					} else {
						if (result == -2) {
							AbaobaoApplication.bBadToken = true;
						}
						AbaobaoApplication.showShortToast(jsonObject.getString("message"));
					}
				} catch (Exception e) {
				}
			}

			@Override
			public void onFailure(int arg0, Header[] arg1, String arg2, Throwable arg3) {

			}
		});

	}

	// Calls the same endpoint as getLatestNotify but hands the reply to updateData, which merges
	// only the section named by type instead of replacing the stored message.
	private void addMessage(final String type) {
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.put("Token", AbaobaoApplication.token);
		params = HttpHelper.addCommParams(HttpConstants.LATEST_NOTIFY, params);
		client.post(HttpConstants.GET_API + HttpConstants.LATEST_NOTIFY, params, new TextHttpResponseHandler() {

			@Override
			public void onSuccess(int arg0, Header[] arg1, String arg2) {
				if (Utils.isEmptyString(arg2)) {
					return;
				}
				try {
					JSONObject jsonObject = new JSONObject(arg2);
					int result = jsonObject.getInt("result");
					LatestNotifyMsg obj;
					if (result == 0) {
						JSONObject query = jsonObject.getJSONObject("query");
						obj = new LatestNotifyMsg(query);

						updateData(type, obj);

					} else {
						if (result == -2) {
							AbaobaoApplication.bBadToken = true;
						}
						AbaobaoApplication.showShortToast(jsonObject.getString("message"));
					}
				} catch (Exception e) {
				}
			}

			@Override
			public void onFailure(int arg0, Header[] arg1, String arg2, Throwable arg3) {

			}
		});

	}

	// Reads the stored message, overwrites only the fields for type and marks them unread, then
	// writes it back. notify and course need nonempty content and a logged-in chat session; pick
	// always merges; special goes to NotifyUtils only when the title is nonempty. Errors are
	// caught inside, so the badge refresh and isLatest always follow for a non-null obj, even for
	// an unknown type.
	private void updateData(String type, LatestNotifyMsg obj) {
		if (null != obj) {
			try {
				if ("notify".equals(type)) {// 通知中心
					if (!TextUtils.isEmpty(obj.getNotifContent()) && EMChat.getInstance().isLoggedIn()) {
						LatestNotifyMsg temp = AppSetting.getInstance(this).getLatestNotifyMsg();
						temp.setNotifContent(obj.getNotifContent());
						temp.setNotifTime(obj.getNotifTime());
						temp.setNotifRead(false);
						AppSetting.getInstance(this).setLatestNotifyMsg(temp);
					}

				} else if ("course".equals(type)) {// 校园课程表
					if (!TextUtils.isEmpty(obj.getCookContent()) && EMChat.getInstance().isLoggedIn()) {
						LatestNotifyMsg temp = AppSetting.getInstance(this).getLatestNotifyMsg();
						temp.setCookContent(obj.getCookContent());
						temp.setCookTime(obj.getCookTime());
						temp.setCookRead(false);
						AppSetting.getInstance(this).setLatestNotifyMsg(temp);
					}
				} else if ("pick".equals(type)) {// 接送中心
					LatestNotifyMsg temp = AppSetting.getInstance(this).getLatestNotifyMsg();
					temp.setPickTime(obj.getPickTime());
					temp.setPickRead(false);
					AppSetting.getInstance(this).setLatestNotifyMsg(temp);
				}else if("special".equals(type)){//专栏
					if (!TextUtils.isEmpty(obj.getTitle())) {
						NotifyUtils.addMessage("item_special_column", obj.getTitle(), false, obj.getPublish_time());
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			refreshTabNInteract();
			isLatest = true;
		}
	}


	// Runs on a worker thread and reports the OS release string and the TelephonyManager device
	// id, only while a network is available.
	private void doDAU() {
		if (isNetConnect(this))
			new Thread() {
				public void run() {
					super.run();
					List<BasicNameValuePair> params = getInstanceParamsByToken();
					params.add(new BasicNameValuePair("os", Build.VERSION.RELEASE));
					params.add(new BasicNameValuePair("code", ((TelephonyManager) getSystemService(TELEPHONY_SERVICE)).getDeviceId()));
					abaobao.doDAU(params);
				}
			}.start();
	}

	/**
	 * 重置角标为0
	 */
	public void resetGrowupBadge() {
		// The text is also reset to "0" so the next count added in ServiceFrameHomeReceiver starts
		// from zero.
		nav_newcount_growup.setVisibility(View.GONE);
		nav_newcount_growup.setText("0");
	}

	// Parses the reply with Gson and, when a query is present, downloads its image URL. Failures
	// do nothing, so any earlier saved image is kept.
	private void getWelcomePic() {
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.put("Token", AbaobaoApplication.token);
		params = HttpHelper.addCommParams(HttpConstants.GET_BOOT_IMAGE, params);
		client.post(HttpConstants.GET_API + HttpConstants.GET_BOOT_IMAGE, params, new TextHttpResponseHandler() {
			@Override
			public void onSuccess(int arg0, Header[] arg1, String arg2) {
				WelcomePicData data = new Gson().fromJson(arg2, WelcomePicData.class);
				if(data!=null && data.getQuery()!=null){
					saveDate(data.getQuery().getImgUrl());
				}
			}
			@Override
			public void onFailure(int arg0, Header[] arg1, String arg2, Throwable arg3) {
			}

			@Override
			public void onFinish() {

			}
		});
	}

	// The download and the file write run on a new thread. The target is always welcome.jpg in the
	// ebb folder of external storage.
	private void saveDate(final String url){
		new Thread(new Runnable() {

			@Override
			public void run() {
				byte[] data = HttpHelper.getDateFrom(url);
				FileUtils.byte2File(data, Environment.getExternalStorageDirectory()+"/ebb/", "welcome.jpg");
			}
		}).start();
	}

}
