/*
 * Detects Home and recent-apps presses by listening for the system broadcast sent when system
 * dialogs close and reading its reason extra. setOnHomePressedListener creates the receiver, so it
 * must come before startWatch; otherwise startWatch registers nothing. stopWatch unregisters from
 * the same context the receiver was registered on.
 */
package net.calririo.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * @ClassName: HomeWatcher
 * @Description: 监听 Home 键：系统关闭弹窗的广播 (ACTION_CLOSE_SYSTEM_DIALOGS) 中 reason 为
 * "homekey" 是短按，"recentapps" 是长按（最近任务）。startWatch 开始，stopWatch 结束。
 */
public class HomeWatcher {

	private static final String SYSTEM_DIALOG_REASON_KEY = "reason";
	private static final String SYSTEM_DIALOG_REASON_HOME_KEY = "homekey";
	private static final String SYSTEM_DIALOG_REASON_RECENT_APPS = "recentapps";

	private final Context mContext;
	private final IntentFilter mFilter;
	private OnHomePressedListener mListener;
	private InnerReceiver mReceiver;

	public interface OnHomePressedListener {
		void onHomePressed();

		void onHomeLongPressed();
	}

	public HomeWatcher(Context context) {
		mContext = context;
		mFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
	}

	public void setOnHomePressedListener(OnHomePressedListener listener) {
		mListener = listener;
		// Without this call mReceiver stays null, and startWatch and stopWatch do nothing.
		mReceiver = new InnerReceiver();
	}

	public void startWatch() {
		if (mReceiver != null) {
			mContext.registerReceiver(mReceiver, mFilter);
		}
	}

	public void stopWatch() {
		if (mReceiver != null) {
			try {
				// Unregistering a receiver that was never registered throws
				// IllegalArgumentException; it is swallowed so stopWatch may be called without a
				// prior startWatch.
				mContext.unregisterReceiver(mReceiver);
			} catch (IllegalArgumentException e) {
				// 没有注册过
			}
		}
	}

	class InnerReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Inner (non-static) class so it can read mListener. A broadcast arriving with no
			// listener set is dropped.
			if (!Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(intent.getAction()) || mListener == null) {
				return;
			}
			String reason = intent.getStringExtra(SYSTEM_DIALOG_REASON_KEY);
			// Any other reason, or a missing extra, is ignored.
			if (SYSTEM_DIALOG_REASON_HOME_KEY.equals(reason)) {
				mListener.onHomePressed();
			} else if (SYSTEM_DIALOG_REASON_RECENT_APPS.equals(reason)) {
				mListener.onHomeLongPressed();
			}
		}
	}
}
