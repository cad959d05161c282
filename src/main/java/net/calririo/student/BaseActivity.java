/*
 * A base activity group that sets up the shared state its screens rely on and supplies helpers for
 * requests, caching, dialogs and logout. onCreate records the screen size, locks portrait, opens
 * the local database, builds the API client and image options, then calls checkToken to copy the
 * saved login from the "abaobao" preferences into the static fields of AbaobaoApplication, and
 * finally prepares the SD card folders on a worker thread. Network and database work runs on new
 * threads that report back through Handlers created with the activity. Static lists hold address
 * book and family member caches shared by every instance. The version check writes its result to
 * preferences, which showUpgradeDialog later reads.
 */
package net.calririo.student;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.easemob.chat.EMChat;
import com.easemob.chat.EMChatManager;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import net.calririo.db.AddressBookGroupDao;
import net.calririo.db.DBAdapter;
import net.calririo.db.FamilyMemberDao;
import net.calririo.entities.AddressBookEntity;
import net.calririo.entities.AddressBookGroupEntity;
import net.calririo.entities.BindingInfoEntity;
import net.calririo.entities.FamilyMemberEntity;
import net.calririo.entities.StudentInfoEntity;
import net.calririo.entities.UserLogin;
import net.calririo.entities.VersionEntity;
import net.calririo.http.AbaobaoGet2Api;
import net.calririo.http.AbaobaoGet2ApiImpl;
import net.calririo.service.UpdateBarService;
import net.calririo.utils.AppSetting;
import net.calririo.utils.DebugLog;
import net.calririo.utils.FileManager;
import net.calririo.utils.Properties;
import net.calririo.utils.Utils;
import net.calririo.view.utils.AbsCustomAlertDialog;
import net.calririo.view.utils.LoadingDialog;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

@SuppressWarnings("deprecation")
public class BaseActivity extends ActivityGroup{
	/**
	 * Set in checkToken from the window manager's default display.
	 */
	protected Display display;
	/**
	 * Both are read from preferences in checkToken; uid stays a string and may be empty, so
	 * several methods reload it before building per-user keys.
	 */
	public String username,uid;
	/**
	 * checkToken keeps a value that is already set, while getInstanceParamsByToken overwrites it
	 * from preferences on each call.
	 */
	public String token;
	protected ImageLoader imageLoader;
	protected DisplayImageOptions headDisplayOptions;
	protected DisplayImageOptions displayOptions;
	/**
	 * Created lazily by getInstance, and onCreate calls getInstance once.
	 */
	public AbaobaoGet2Api abaobao = null;
	public DBAdapter dbHelper = null;
	public SharedPreferences preferences;
	/**
	 * The last version result handled by upgradeHandler; it is null until a check succeeds.
	 */
	public VersionEntity entity;
	protected SharedPreferences sharedPreferencesRefreLoginUser;
	public static int cook = 0;
	public static int video = 0;
	public static int attend = 0;
	public static int news = 0;
	public static int timeline = 0;
	public static int weekplan = 0;
	public static int activity = 0;
	public static int note = 0;
	public static int photo = 0;

	
	/**
	 * Null means getFamilyMemberList will read it again from the database; getFamilyMemberInfo
	 * sets it back to null after adding rows.
	 */
	public static List<FamilyMemberEntity> sFamilyMemberList;	// cached family members
	/**
	 * Static caches filled by saveAddressBookData and getAddressBookList, one for each address
	 * book use type.
	 */
	public static List<AddressBookGroupEntity> sAddressBookList;
	public static List<AddressBookGroupEntity> sAddressBookGroupSelectList;
	/**
	 * Written by the worker thread in getAddressBookData; handler messages carry no list, so
	 * receivers read this field.
	 */
	public static List<AddressBookGroupEntity> groupList;
	public static List<AddressBookEntity> childList;
	/**
	 * Static, so it holds the dialog from the most recent showProgressDialog call across all
	 * instances, and its listeners act on whichever dialog is stored here.
	 */
	protected static ProgressDialog topProgressDialog;
	/**
	 * Reset to false by each showProgressDialog and set true when the user cancels; a worker
	 * thread has to poll it, because cancelling does not stop the thread.
	 */
	protected boolean topIsCancel = false;
	/**
	 * Replaced on each showLoadingDialog after the previous one is dismissed.
	 */
	private LoadingDialog mLoadingDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AbaobaoApplication.screenWidth = this.getWindowManager()
				.getDefaultDisplay().getWidth();
		AbaobaoApplication.screenHeight = this.getWindowManager()
				.getDefaultDisplay().getHeight();
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); // force portrait
		sharedPreferencesRefreLoginUser = this.getSharedPreferences(
				AbaobaoApplication.refreLoginUser, Context.MODE_PRIVATE);

		dbHelper = new DBAdapter(this.getApplicationContext());
		dbHelper.open();

		abaobao = getInstance(); 
		imageLoader = ImageLoader.getInstance();
		// checkToken reads this field, so it must be assigned before the call below.
		preferences = this.getSharedPreferences("abaobao", MODE_PRIVATE);

		// RGB_565 uses 2 bytes per pixel instead of 4 for ARGB_8888, which halves the bitmap
		// memory at the cost of alpha.
		displayOptions = new DisplayImageOptions.Builder()
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
				.bitmapConfig(Bitmap.Config.RGB_565).cacheInMemory(true)
				.cacheOnDisc(true).build();
		// Portrait images fall back to the large portrait drawable when loading fails or the URI
		// is empty.
		headDisplayOptions = new DisplayImageOptions.Builder()
				.showImageOnFail(R.drawable.ico_large_portrait)
				.showImageForEmptyUri(R.drawable.ico_large_portrait)
				.showImageForEmptyUri(R.drawable.ico_large_portrait)
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
				.bitmapConfig(Bitmap.Config.RGB_565).cacheInMemory(true)
				.cacheOnDisc(true).build();
		checkToken();
		// Registered here and removed in onDestroy.
		AbaobaoApplication.sActivityList.add(this);
		// Folder work runs off the main thread; the handler field was created with the activity,
		// so any message it posts is handled on the main thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				createSdCard();
			}
		}).start();
	}

	/**
	 * Copies the saved session into fields and AbaobaoApplication statics; it needs preferences
	 * set first.
	 */
	protected void checkToken() {
		uid = preferences.getString("uid", "");
		username = preferences.getString("username", "");
		if (!Utils.isEmptyString(uid))
			AbaobaoApplication.uid = Integer.parseInt(uid);
		display = this.getWindowManager().getDefaultDisplay();
		// On a first run token is null, so the stored value is used, or "" when none is stored.
		token = token != null ? token : preferences.getString("token", "");
		AbaobaoApplication.token = token;
		AbaobaoApplication.isSetUploadWifi = preferences.getBoolean(
				"upload_wifi", false);
		AbaobaoApplication.UserMold = preferences.getInt("usermold", -1);
		AbaobaoApplication.get_role = preferences.getString("t", "0");
		// The teacher name is chosen only when the role "t" is not "0" and usermold equals 2. For
		// example, t="1" with usermold 2 gives teacher, while t="1" with usermold missing (-1)
		// gives family.
		AbaobaoApplication.role_name = "0".equals(AbaobaoApplication.get_role) || AbaobaoApplication.UserMold != 2 ? this.getResources().getString(R.string.family)
				: this.getResources().getString(R.string.teacher);
		// Only for the family case are the selected identity name and ptype reloaded; otherwise
		// those statics keep whatever values they held before.
		if ("0".equals(AbaobaoApplication.get_role)
				|| AbaobaoApplication.UserMold != 2) {
			AbaobaoApplication.user_name = preferences.getString(
					"isSelectIdentity_name", "");
			AbaobaoApplication.ptype = preferences.getInt("isSelectIdentity_name_ptype", -1);
		}
		AbaobaoApplication.bSchoolLevel = preferences.getBoolean("school_lever", false);
		// The key carries the numeric uid as a suffix; uid 42 gives "pic_quality42".
		AbaobaoApplication.pic_quality = preferences.getBoolean("pic_quality"+AbaobaoApplication.uid, false);
		AbaobaoApplication.class_name = preferences.getString("classname", "");
	}

	protected AbaobaoGet2Api getInstance() {
		if(abaobao==null){
			abaobao = new AbaobaoGet2ApiImpl();
		}
		return abaobao;
	}

	/**
	 * The optional pair goes first and is added only when its key is non-empty, followed by Token,
	 * from and to. For example ("cid","7",0,20) gives cid=7, Token, from=0, to=20. The pageIndex
	 * and pageSize values are sent as "from" and "to".
	 */
	protected List<NameValuePair> getInstanceParams(String any, String value,
			int pageIndex, int pageSize) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		if (!Utils.isEmptyString(any))
			params.add(new BasicNameValuePair(any, value));
		params.add(new BasicNameValuePair("Token", token));
		params.add(new BasicNameValuePair("from", pageIndex + ""));
		params.add(new BasicNameValuePair("to", pageSize + ""));
		return params;
	}

	@Override
	protected void onStop() {
		super.onStop();
		// The app is marked inactive only when no process of this package is at foreground
		// importance.
		if (!isAppOnForeground()) {
			AbaobaoApplication.isActive = false;
		}
	}

	/**
	 * Checks whether the text view is empty and shows the given message if so.
	 * 
	 * @param et
	 * @param invalidString message resource id, shown only when greater than 0
	 * @return true if empty
	 */
	protected boolean invalidateText(TextView et, int invalidString) {
		// The toast is shown only when the resource id is greater than 0.
		return invalidateContent(getText(et), invalidString);
	}
	
	/**
	 * Static so it can be called without an activity; it shows the toast through the application,
	 * and null content counts as empty.
	 */
	public static boolean invalidateContent(String content, int invalidString) {
		if (TextUtils.isEmpty(content)) {
			if (invalidString > 0) {
				AbaobaoApplication.showShortToast(AbaobaoApplication.getInstance().getString(invalidString));
			}
			return true;
		}
		return false;
	}

	/**
	 * Checks whether the text view is empty.
	 * 
	 * @param et
	 * @return true if empty, false if it has content
	 */
	protected boolean invalidateText(TextView et) {

		return TextUtils.isEmpty(getText(et));
	}

	protected String getText(TextView et) {
		return et.getText().toString();
	}

	@Override
	protected void onResume() {
		super.onResume();
		try{
			// Any exception from the push library on resume is swallowed; onPause does not guard
			// its matching call.
			JPushInterface.onResume(this);
			}catch(Exception e){}
	}

	@Override
	protected void onPause() {
		super.onPause();
		JPushInterface.onPause(this);
	}

	@Override
	protected void onDestroy() {
		// Unregistered before super.onDestroy.
		AbaobaoApplication.sActivityList.remove(this);
		super.onDestroy();
	}
	
	/** Builds request parameters holding the stored token. */
	public List<BasicNameValuePair> getInstanceParamsByToken() {
		// A new mutable list is returned, so callers such as checkUpdate and logoutWork can append
		// their own pairs.
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		// The token is re-read from preferences on each call and written back to the field, so
		// later getInstanceParams calls send the same value.
		token = preferences.getString("token", "");
		params.add(new BasicNameValuePair("Token", token));
		return params;
	}
	/**
	 * Starts another activity.
	 * 
	 * @param c
	 */
	protected void setIntentFormTo(Activity c, Class<?> class1) {
		// The intent is started from the given activity c, not from this one.
		c.startActivity(new Intent(c, class1));
	}

	/**
	 * Starts another activity.
	 * 
	 * @param i
	 */
	protected void setIntentFormTo(Intent i) {
		startActivity(i);
	}

	/**
	 * Shows a cancelable progress dialog and starts the thread; topIsCancel
	 * is set when the user cancels the dialog.
	 * 
	 * @param c
	 *            context
	 * @param title
	 * @param message
	 * @param thread
	 */
	protected void showProgressDialog(Context c, String title, String message,
			final Thread thread) {

		// The two true flags make the dialog indeterminate and cancelable.
		topProgressDialog = android.app.ProgressDialog.show(c, title, message,
				true, true);
		// The back key can still cancel the dialog, but a touch outside it cannot.
		topProgressDialog.setCanceledOnTouchOutside(false);
		topIsCancel = false;
		topProgressDialog
				.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						topProgressDialog.dismiss();
					}
				});
		topProgressDialog
				.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						// Cancelling only flags topIsCancel; the thread keeps running and has to
						// check the flag itself.
						topProgressDialog.dismiss();
						topIsCancel = true;
					}
				});
		// The thread starts after the listeners are attached, so a quick cancel is always
		// recorded.
		thread.start();
	}

	/**
	 * Checks whether the active network is Wi-Fi.
	 * 
	 * @param context
	 * @return
	 */
	public static boolean isWifiNetConnect(Context context) {

		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivityManager == null) {
			return false;
		}
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		// The active network's type name must equal "WIFI" exactly; a "MOBILE" network, or no
		// active network, gives false.
		boolean isWifi = (null != networkInfo)
				&& (networkInfo.getTypeName().equals("WIFI"))
				&& networkInfo.isAvailable();
		return isWifi;
	}

	/**
	 * Hides the soft keyboard.
	 * 
	 * @param context
	 */
	public void hideInputManager(Context context) {
		try {
			// Returns early when the input method is not active.
			if(!((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).isActive()){
				return ;
			}
			// A focused view is needed for its window token. A context that is not an Activity
			// throws ClassCastException, which the catch below logs.
			if((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE) != null
					&& ((Activity) context).getCurrentFocus() != null){
				((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
				.hideSoftInputFromWindow(
						((Activity) context).getCurrentFocus().getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
			}
		} catch (Exception ex) {
			Log.e("KDActivity", "hideInputManager Catch error,skip it!", ex);
		}
	}

	/**
	 * Shows the soft keyboard.
	 * 
	 * @param v
	 */
	public void showInputManager(View v) {
		try {
			((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
					.showSoftInput(v, 0);
		} catch (Exception ex) {
			Log.e("KDActivity", "showInputManager Catch error,skip it!", ex);
		}
	}

	/**
	 * Checks whether any network is available.
	 * 
	 * @param context
	 * @return
	 */
	public static boolean isNetConnect(Context context) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivityManager == null) {
			return false;
		}
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		// Any active network that is available counts, whatever its type.
		boolean isIt = (null != networkInfo) && networkInfo.isAvailable();
		return isIt;
	}

	/**
	 * The custom toast layout is inflated on every call, while one Toast instance is reused.
	 */
	public void show_net_prompt(String s) {
		LayoutInflater inflater = getLayoutInflater();
		View layout = inflater.inflate(R.layout.my_toast, (LinearLayout) findViewById(R.id.my_toast));
		TextView text = (TextView) layout.findViewById(R.id.text);
		text.setText(s);
		text.setTypeface(Typeface.DEFAULT_BOLD);// bold
		try {
			if (toast == null) {
				toast = new Toast(getApplicationContext());
				toast.setDuration(Toast.LENGTH_SHORT);
				toast.setView(layout);
				toast.show();
			} else {
				// Below API 11 the showing toast is cancelled before its view is swapped and it is
				// shown again.
				if(Build.VERSION.SDK_INT < 11) {
					toast.cancel();
				}
				toast.setView(layout);
				toast.show();
			}
		} catch (Exception e) {
			e.printStackTrace();	
		}
	}
	/**
	 * Created lazily by the first show_net_prompt call.
	 */
	Toast toast;

	/**
	 * The database is read only while the static cache is null, so the uid used is the one from
	 * the first load after a reset.
	 */
	public List<FamilyMemberEntity> getFamilyMemberList() {

		if (Utils.isEmptyString(uid)) {
			uid = preferences.getString("uid", "");
		}
		
		if (sFamilyMemberList == null) {
			sFamilyMemberList = new FamilyMemberDao(dbHelper)
					.getFamilyMemberList(uid);
					
			
		}
		return sFamilyMemberList;
	}
	
	/**
	 * Keys carry the uid as a suffix; uid "42" writes "mobile42" and "email42". A null entity
	 * writes nothing.
	 */
	public void saveBindingInfo(BindingInfoEntity bindingInfo) {
		if (Utils.isEmptyString(uid)) {
			uid = preferences.getString("uid", "");
		}
		if (bindingInfo != null) {
			SharedPreferences.Editor editor =preferences.edit();
			editor.putString("mobile"+uid, bindingInfo.getMobile());
			editor.putString("email"+uid, bindingInfo.getEmail());
			editor.commit();
		}
	}
	
	/**
	 * Writes the key that checkToken reads into AbaobaoApplication.bSchoolLevel.
	 */
	public void saveSchoolLever(boolean bSchoolLevel) {
		SharedPreferences.Editor editor =preferences.edit();
		editor.putBoolean("school_lever", bSchoolLevel);
		editor.commit();
	}
	
	/**
	 * Returns an entity when either the mobile or the email is stored, and null when both are
	 * empty.
	 */
	public BindingInfoEntity getBindingInfo() {
		if (Utils.isEmptyString(uid)) {
			uid = preferences.getString("uid", "");
		}
		String mobile = preferences.getString("mobile"+uid, "");
		String email = preferences.getString("email"+uid, "");
		if (!Utils.isEmptyString(mobile) || !Utils.isEmptyString(email)) {
			BindingInfoEntity bindingInfoEntity = new BindingInfoEntity();
			bindingInfoEntity.setMobile(mobile);
			bindingInfoEntity.setEmail(email);
			return bindingInfoEntity;
		}
		
		return null;
	}

	/**
	 * Caches and stores the address book groups.
	 * @param list
	 * @param useType
	 */
	public void saveAddressBookData(List<AddressBookGroupEntity> list,String userid,int useType) {
		// A null list is ignored. Use types other than the two flags are only written to the
		// database.
		if (list != null) {
			if (useType == Properties.ADDRESS_BOOK_FLAG_CONTACT) {
				sAddressBookList = list;
			} else if (useType == Properties.ADDRESS_BOOK_FLAG_GROWTH_SELECT) {
				sAddressBookGroupSelectList = list;
			}
			new AddressBookGroupDao(dbHelper).saveAddressBookGroupList(userid, list,useType);
		}
	}
	

	/**
	 * Reads the database on every call rather than using the caches. The growth select type
	 * returns its list; the contact type only stores the result in sAddressBookList and returns
	 * null, as do other types.
	 */
	public List<AddressBookGroupEntity> getAddressBookList(String userId,int useType) {
		if (Utils.isEmptyString(userId)) {
			userId = preferences.getString("uid", "");
		}
		if(useType == Properties.ADDRESS_BOOK_FLAG_CONTACT) {
			sAddressBookList = new AddressBookGroupDao(dbHelper).getAddressBookGroupList(userId,useType);
		} else if (useType == Properties.ADDRESS_BOOK_FLAG_GROWTH_SELECT) {
			sAddressBookGroupSelectList = new AddressBookGroupDao(dbHelper).getAddressBookGroupList(userId,useType);	
			return sAddressBookGroupSelectList;
		}
		return null;
	}
	
	/**
	 * Runs only when the role is not "0"; in that case no message is sent. The message's what is 0
	 * when the database supplied the list, 1 after a server fetch and -1 on an exception, and obj
	 * is always null.
	 */
	protected void getAddressBookData(final Context context,
			final Handler handler,final String token,final String userId,final int userType) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				Message msg = Message.obtain();
				if(!AbaobaoApplication.get_role.equals("0")){
					try {
						groupList = getAddressBookList(userId,userType);
						msg.obj = null;
						if (groupList == null) {
							List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
							params.add(new BasicNameValuePair("Token", token));
							groupList = abaobao.getAddressBookGroupList(params);

							// An empty server list is not saved, so the next call asks the server
							// again.
							if (groupList.size() > 0) {
								saveAddressBookData(groupList,userId,userType);
							}
							msg.what = 1;
						}
						
					} catch (Exception e) {
						msg.what = -1;
					} finally {
						// The message is sent from finally, so the handler hears about both the
						// success and the failure paths.
						if (handler != null) {
							handler.sendMessage(msg);
						}
					}
				}
			}
		}).start();
	}
	
	/**
	 * Loads the user's binding info in the background and stores it.
	 * @param context
	 * @param token
	 */
	public void getUserBindingInfo(final Context context,final String token) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
				params.add(new BasicNameValuePair("Token", token));
				BindingInfoEntity bindingInfo = abaobao.getBindingInfo(params);
				// A null result leaves the stored binding info unchanged, because saveBindingInfo
				// skips null.
				saveBindingInfo(bindingInfo);
			}
		}).start();
	}

	/**
	 * A parent's default baby (pid "0" of the user's uid), fetched in the background and stored in
	 * the family member table that getFamilyMemberList reads.
	 */
	public void getFamilyMemberInfo(final String token) {
		// Only the "0" role fetches here, which is the opposite of the check in
		// getAddressBookData.
		if (!"0".equals(AbaobaoApplication.get_role)) {
			return;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
				params.add(new BasicNameValuePair("Token", token));
				params.add(new BasicNameValuePair("uid", preferences.getString("uid", "")));
				params.add(new BasicNameValuePair("pid", "0"));
				Map<String, List<StudentInfoEntity>> map = abaobao.getPersonalInfoList(params);
				if (map != null) {
					for (StudentInfoEntity baby : map.get("baby_list")) {
						new FamilyMemberDao(dbHelper).addOneFamilyMember(tranFamilyInfoToFamilyMember(baby));
					}
					// Clearing the cache makes the next getFamilyMemberList read the rows just
					// added.
					sFamilyMemberList = null;
				}
			}
		}).start();
	}
	

	//************************************************************//
	// version check
	//************************************************************//
	protected void checkUpdate() { 
		
		// Skipped entirely when offline, so upgradeHandler receives nothing.
		if (!isNetConnect(this))
			return;
		
		new Thread(new Runnable() {
			@Override
			public void run() {
				Message msg = Message.obtain();
				try {
					List<BasicNameValuePair> params = getInstanceParamsByToken();
					// The request sends type 2 with the installed version name; success posts what
					// 4 carrying the VersionEntity, and a failure posts -4, which upgradeHandler
					// ignores.
					params.add(new BasicNameValuePair("type", "2"));
					params.add(new BasicNameValuePair("ver", Utils.getVersionName(getApplicationContext())));
					msg.obj = abaobao.getLastVersionFromServer(params);
					msg.what = 4;
				} catch (Exception e) {
					Log.e("", e.getMessage() + "");
					msg.what = -4;
				} finally {
					upgradeHandler.sendMessage(msg);
				}
			}
		}).start();
	}
	
	/**
	 * Created with the activity, so it handles messages on the main thread.
	 */
	Handler upgradeHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 4) {
				SharedPreferences.Editor editor = BaseActivity.this.getSharedPreferences("abaobao", MODE_PRIVATE).edit();
				entity = (VersionEntity) msg.obj;
				// A result greater than 0 means a newer version exists; its link, name,
				// description and forced-upgrade flag are stored for showUpgradeDialog, and a
				// "version_new_notification" broadcast is sent.
				if (entity != null && entity.result > 0) {
					editor.putString("NewVersion_url", entity.versionLink);
					editor.putString("NewVersion_name", entity.versionName);
					editor.putString("NewVersion_desc", entity.versionDesc);
					
					editor.putString("versionUpgrade", entity.versionUpgrade);
					
					editor.putBoolean("level_isHaveNewVersion", true);
					editor.putBoolean("level_isShowHaveNewVersionDialog", true);
					// announce that a new version is available
					Intent intent2 = new Intent();
					intent2.setAction("version_new_notification");
					sendBroadcast(intent2);
				} else {
					editor.putBoolean("level_isHaveNewVersion", false);
					editor.putBoolean("level_isShowHaveNewVersionDialog", false);
				}
				// The check time is stored as a date-only string whenever the check succeeds, even
				// when no new version was found.
				Date date = new Date();
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy\u5e74MM\u6708dd\u65e5");
				editor.putString("getLastVersionTime", sdf.format(date));
				editor.commit();
			}
		}
	};
	Dialog dialog;
	private AlertDialog.Builder builder;

	/**
	 * Builds the dialog from the values stored by upgradeHandler, so it assumes a successful check
	 * ran earlier.
	 */
	protected void showUpgradeDialog(Context context) {
		final String downloadUrl = preferences.getString("NewVersion_url", "");
		builder = new AlertDialog.Builder(context)
			.setCancelable(false)
			.setTitle(getString(R.string.UMUpdateTitle)+preferences.getString("NewVersion_name", ""))
			.setMessage(preferences.getString("NewVersion_name", "")!=null?preferences.getString("NewVersion_desc", ""):"")
			.setPositiveButton(R.string.upgrade,new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Without an SD card the dialog is left open and a toast is shown, so the user can
				// try again.
				if (FileManager.checkSDCardExist()) {
					dialog.dismiss();
					// An empty URL just closes the dialog without starting the download service.
					if (downloadUrl != null && !downloadUrl.trim().equals("")) {
						try {
							Intent intent = new Intent(BaseActivity.this,UpdateBarService.class);
							intent.putExtra("titleId", R.string.app_name);
							intent.putExtra("address", downloadUrl);
							startService(intent);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				} else {
					Toast.makeText(BaseActivity.this,R.string.check_no_sdcard_please_enable_sdcard, Toast.LENGTH_LONG).show();
				}
			}
		});
		SharedPreferences preferences = getSharedPreferences("abaobao", MODE_PRIVATE);
		// parseBoolean is case-insensitive, so "TRUE" also forces the update; with no negative
		// button and cancelable set to false, the upgrade button is then the only way out.
		boolean isForcedUpdate = Boolean.parseBoolean(preferences.getString("versionUpgrade", "false"));
		if(!isForcedUpdate) {
			builder.setNegativeButton(R.string.UMNotNow, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			});
		}
		dialog = builder.create();
		// The system alert window type lets the dialog show above other windows, which needs the
		// overlay permission on the platform.
		dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		dialog.show();
	}
	
	//************************************************************//
	protected void getSchoolLevelNewThread(final String token) {
		// The if without braces guards the whole thread statement, so nothing starts for the "0"
		// role.
		if(!"0".equals(AbaobaoApplication.get_role))
		new Thread(new Runnable() {
			@Override
			public void run() {
				getSchoolLevel(token);
			}
		}).start();
	}
	
	//************************************************************//
	protected void getSchoolLevel(String token) {
		if(!"0".equals(AbaobaoApplication.get_role)) {
			boolean bSchoolLevel = false;
			try {
				List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
				params.add(new BasicNameValuePair("Token", token));
				bSchoolLevel = abaobao.getSchoolLevel(params);
			} finally {
				// Runs in finally, so a failed request still stores false, and the exception then
				// propagates to the caller.
				saveSchoolLever(bSchoolLevel);
				AbaobaoApplication.bSchoolLevel = bSchoolLevel;
			}
		}
	}
	
	/**
	 * The pid becomes the member id. An exception leaves the member partly filled, and it is still
	 * returned.
	 */
	protected FamilyMemberEntity tranFamilyInfoToFamilyMember(StudentInfoEntity familyInfo) {
		FamilyMemberEntity member = new FamilyMemberEntity();
		try {
			member.setId(familyInfo.getPid());
			member.setUid(familyInfo.getUid());
			member.setType(familyInfo.getType());
			member.setName(familyInfo.getName());
			member.setSex(familyInfo.getSex());
			member.setHeadUrl(familyInfo.getHurl());
			member.setBackgroud(familyInfo.getBackgroud());
			member.setBirthday(familyInfo.getBirthday());
			member.setAge(familyInfo.getAge());
			member.setCname(familyInfo.getCname());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return member; 
	}
	
	/**
	 * Sizes the list to fit all its rows so it does not scroll by itself. measure(0,0) passes
	 * UNSPECIFIED specs. For example, three rows of 100px with a 2px divider give 300 + 2×2 + 5 =
	 * 309.
	 */
	protected void setListItemHeight(ListView listView) {
        ListAdapter listAdapter = listView.getAdapter();   
        if (listAdapter == null) {   
            return;   
        } 
        int totalHeight = 0;   
        for (int i = 0, len = listAdapter.getCount(); i < len; i++) {   
            View listItem = listAdapter.getView(i, null, listView);   
            listItem.measure(0, 0);   
            totalHeight += listItem.getMeasuredHeight();   
        }   
        ViewGroup.LayoutParams params = listView.getLayoutParams();   
        params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1)) + 5;   
            
        listView.setLayoutParams(params); 
    }
	
	//************************************************************//
	// logout
	//************************************************************//
	protected void logoutWork() {
		// The server logout is sent only when online and when AppSetting reports no conflict; the
		// request runs on its own thread and appends os=1 there.
		if(isNetConnect(this) && !AppSetting.getInstance(this).isConflict()){
			final List<BasicNameValuePair> params = getInstanceParamsByToken();
			new Thread() {
	
				@Override
				public void run() {
					params.add(new BasicNameValuePair("os","1"));
					abaobao.userLogOut(params);
				}
			}.start();
		}
		// log out of the Easemob chat
		if (EMChat.getInstance().isLoggedIn()&&!TextUtils.isEmpty(getSharedPreferences("abaobao", MODE_PRIVATE).getString("hx_user", null)))
        {
			EMChatManager.getInstance().logout();
            DebugLog.s("EMC lougout");
        }
		// clear the JPush alias and tags
		JPushInterface.setAliasAndTags(getApplicationContext(), "", null, null);
		dbHelper.logoutClear();
		// Read before clear() so the username can be written back.
		String username = preferences.getString("username", "");
		// keep the Wi-Fi upload and picture quality settings across logout
		boolean isupaload = preferences.getBoolean("upload_wifi"+AbaobaoApplication.uid, false);
		boolean pic_quality = preferences.getBoolean("pic_quality"+AbaobaoApplication.uid, false);
		SharedPreferences.Editor editor = this.getSharedPreferences("abaobao",MODE_PRIVATE).edit();
		// The whole file is wiped, including the token and uid, and then only the username and the
		// two per-uid flags are restored; AbaobaoApplication.uid still supplies their key suffix.
		editor.clear();
		editor.commit();
		editor.putString("username", username).commit();
		editor.putBoolean("upload_wifi"+AbaobaoApplication.uid, isupaload);
		editor.putBoolean("pic_quality"+AbaobaoApplication.uid, pic_quality);
		editor.commit();
		imageLoader.clearMemoryCache();
		
		NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.cancelAll();
		AbaobaoApplication.isapplieding = false;
	}
	
	
	/**
	 * Shows the loading dialog.
	 */
	public void showLoadingDialog(String desc) {
		// The previous dialog is dismissed first, so this activity holds at most one loading
		// dialog.
		dismissLoadingDialog();
		mLoadingDialog = new LoadingDialog(this);
		mLoadingDialog.showDialog(desc);
	}
	
	public void showLoadingDialog(String desc, boolean isCancel) {
		dismissLoadingDialog();
		mLoadingDialog = new LoadingDialog(this,isCancel);
		mLoadingDialog.showDialog(desc);
	}

	/**
	 * hide progress dialog.
	 */
	public void dismissLoadingDialog() {
		AbsCustomAlertDialog.dismissDialog(mLoadingDialog);
	}
	protected boolean checkSDCard() {
		// Posts what 4, which the handler below accepts without acting on it.
		if(!FileManager.checkSDCardExist()) { // no SD card: notify the handler
			Message msg = new Message();
			msg.what = 4;
			handler.sendMessage(msg);
			return false;
		}
		return true;
	}
	
	Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			// Case 1 expects a UserLogin in obj: a non-null one stores its query as the new token,
			// while null wipes the database and preferences and returns to StartActivity. Case 2
			// always wipes and returns to StartActivity, then shows the API error when there is
			// one.
			switch (msg.what) {
			case 1:
				UserLogin userLogin = (UserLogin) msg.obj;
				SharedPreferences.Editor editor = preferences.edit();
				if (userLogin != null) {
					editor.putString("token", userLogin.getQuery());
					editor.commit();
					AbaobaoApplication.bBadToken = false;
				} else {
					dbHelper.logoutClear();
					preferences.edit().clear().commit();
					Intent toLoginIntent = new Intent();
					toLoginIntent.setClass(getApplicationContext(),StartActivity.class);
					// CLEAR_TOP removes the activities above an existing StartActivity, and finish
					// closes this one.
					toLoginIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(toLoginIntent);
					finish();
				}
				
				break;
			case 2:
				dbHelper.logoutClear();
				preferences.edit().clear().commit();
				Intent toLoginIntent = new Intent();
				toLoginIntent.setClass(getApplicationContext(),StartActivity.class);
				toLoginIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(toLoginIntent);
				finish();
				if (!TextUtils.isEmpty(abaobao.getErrorMessage())) {
					Toast.makeText(BaseActivity.this,
							abaobao.getErrorMessage(),
							Toast.LENGTH_SHORT).show();
				}
				break;
			case 4:
				break;
			}
		}
	};
	
	/**
	 * Runs on the worker thread started in onCreate. It creates the base, image, temp and temp
	 * image folders, and removes the legacy attachment and images folders by deleting their
	 * contents first, since File.delete cannot remove a directory that is not empty.
	 */
	protected void createSdCard() {
		if (!checkSDCard()) { // no SD card: notify the handler
			Message msg = new Message();
			msg.what = 4;
			handler.sendMessage(msg);
		}else {
			try {
				// mkdirs also creates missing parents, while the two temp folders use mkdir and
				// depend on their parent already existing.
				File file = new File(FileManager.SDPATH);
				if (!file.exists()) {
					file.mkdirs();
				}
				file = new File(FileManager.SDPATH_IMAGE);
				if (!file.exists()) {
					file.mkdirs();
				}
				file = new File(FileManager.SDPATH_TEMP);
				if (!file.exists()) {
					file.mkdir();
				}
				file = new File(FileManager.SDPATH_TEMP_IMAGE);
				if (!file.exists()) {
					file.mkdir();
				}
				// keep the temp folder out of the media scanner
				file = new File(FileManager.SDPATH_TEMP+ ".nomedia");
				if (!file.exists()) {
					file.createNewFile();
				}
				// remove the old attachment folder
				file = new File(FileManager.SDPATH+ "attachment");
				if (file.exists() && file.isDirectory()) {
					FileManager.deleteAllFile(file.getAbsolutePath());
					file.delete();
				}
				// remove the old images download folder
				file = new File(FileManager.SDPATH+ "images");
				if (file.exists() && file.isDirectory()) {
					FileManager.deleteAllFile(file.getAbsolutePath());
					file.delete();
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Only a process whose name equals the package name exactly counts, so processes named with a
	 * ":" suffix are ignored; a null process list gives false.
	 */
	public boolean isAppOnForeground() {
	    // Returns a list of application processes that are running on the
	    // device

	    ActivityManager activityManager = (ActivityManager) getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
	    String packageName = getApplicationContext().getPackageName();
	    List<RunningAppProcessInfo> appProcesses = activityManager
	            .getRunningAppProcesses();
	    if (appProcesses == null)
	        return false;
	    for (RunningAppProcessInfo appProcess : appProcesses) {
	        // The name of the process that this object is associated with.
	        if (appProcess.processName.equals(packageName)
	                && appProcess.importance == RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
	            return true;
	        }
	    }
	    return false;
	}
}
