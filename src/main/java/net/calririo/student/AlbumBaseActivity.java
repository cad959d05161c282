/*
 * Base activity for album screens. On creation it sets up the shared image loader and a scroll
 * listener that pauses loading on fling. It opens two private preference files and adds itself to
 * the application's activity list. It also supplies helpers for token request parameters, API
 * URLs, a reusable custom toast, hiding the soft keyboard and storing a per-tag "last refreshed"
 * label. Resume and pause are forwarded to the push SDK.
 */
package net.calririo.student;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import net.calririo.http.HttpConstants;

public class AlbumBaseActivity extends BaseActivity{
	
	protected ImageLoader imageLoader;
	protected PauseOnScrollListener pauseOnScrollListener = null;
	/**
	 * These flags are read only when onCreate builds the listener, so they must be set before
	 * super.onCreate runs to have any effect.
	 */
	protected boolean pauseOnScroll = false; // or true
	protected boolean pauseOnFling = true; // or false
	protected SharedPreferences preferences;
	protected SharedPreferences sharedPreferencesRefreLoginUser;
	private Toast toast;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		this.imageLoader = ImageLoader.getInstance();
		this.pauseOnScrollListener = new PauseOnScrollListener(imageLoader, pauseOnScroll, pauseOnFling);
		
		preferences = getSharedPreferences("abaobao", Context.MODE_PRIVATE);
		sharedPreferencesRefreLoginUser = getSharedPreferences(AbaobaoApplication.refreLoginUser, Context.MODE_PRIVATE);
		AbaobaoApplication.sActivityList.add(this);
	}

	/** 初始化token参数 **/
	public Map<String, String> getTokenParams() {
		// Callers add their own entries to the returned map before sending it with a request.
		Map<String, String> params = new HashMap<String, String>();
		params.put("Token", AbaobaoApplication.token);
		return params;
	}
	
	protected String getApiURL(String url) {
		return HttpConstants.GET_API + url;
	}
	/**
	 * One Toast object is created lazily and reused. Each call inflates a fresh view with the new
	 * text and swaps it in. Below API 11 the existing toast is cancelled before it is shown again.
	 */
	public void show_prompt(String str) {
		View view = getLayoutInflater().inflate(R.layout.my_toast,
				(LinearLayout) findViewById(R.id.my_toast));
		TextView textView = (TextView) view.findViewById(R.id.text);
		textView.setText(str);
		textView.setTypeface(Typeface.DEFAULT_BOLD);
		try {
			if (toast == null) {
				toast = new Toast(getApplicationContext());
				toast.setDuration(Toast.LENGTH_SHORT);
				toast.setView(view);
				toast.show();
			} else {
				if (Build.VERSION.SDK_INT < 11) {
					toast.cancel();
				}
				toast.setView(view);
				toast.show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 隐藏软键盘
	 * 
	 */
	@Override
	public void hideInputManager(Context context) {
		try {
			// Returns early when the input method is not active. A context that is not an Activity
			// fails the cast, and the catch below absorbs that error.
			if (!((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
					.isActive())
				return;
			if (((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)) != null
					&& ((Activity) context).getCurrentFocus() != null) {

				((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
						.hideSoftInputFromWindow(
								((Activity) context).getCurrentFocus()
										.getWindowToken(),
								InputMethodManager.HIDE_NOT_ALWAYS);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public String getLastRefreshDate(String TAG) {
		// Returns the label stored by saveCurrentRefreshDate for this tag, or the fixed default
		// text when nothing has been saved yet.
		return sharedPreferencesRefreLoginUser.getString(TAG, "未知");
	}
	@SuppressLint("SimpleDateFormat")
	public void saveCurrentRefreshDate(String TAG) {
		// The whole label is stored: the localized "last update" prefix followed by month-day and
		// hour:minute. Callers can then pass the stored value straight to the refresh view. commit
		// writes it synchronously.
		StringBuilder builder = new StringBuilder(
				getString(R.string.common_pull_refresh_last_update_time));
		SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm");
		builder.append(format.format(new Date()));
		Editor editor = sharedPreferencesRefreLoginUser.edit();
		editor.putString(TAG, builder.toString());
		editor.commit();
	}
	
	/** 
	 * 初始化下拉刷新View 
	 * @param mode 刷新模式
	 * @param refreshView 下拉刷新View
	 */
	public void initPTRView(Mode mode, PullToRefreshBase<?> refreshView) {
		refreshView.setMode(mode);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		JPushInterface.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		JPushInterface.onPause(this);
	}
	
	
}
