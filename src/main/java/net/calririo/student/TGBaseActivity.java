/*
 * Keeps MsgService started for the activity's lifetime but bound only while the activity is in the
 * foreground, binding in onResume and unbinding in onPause. When the binding connects, the service
 * receives the subclass's getCallback result. The setLoginListener hook, which does nothing unless
 * overridden, then receives the service, and isBind records that a connection exists.
 */
package net.calririo.student;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;

import com.zentalix.yuanjian.family.Utils.PDialogListener;
import com.zentalix.yuanjian.family.service.BaseCallback;
import com.zentalix.yuanjian.family.service.LoginListeners;
import com.zentalix.yuanjian.family.service.MsgService;

public abstract class TGBaseActivity extends Activity {

	public Handler handler;
	private Activity activity;

	public PDialogListener pDialogListener;
	public BaseCallback callback;
	private MsgService msgService;

	public boolean isBind = false;

	public abstract BaseCallback getCallback();

	protected ServiceConnection sc = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// The cast requires MsgService to hand back its MyBinder; any other binder would throw
			// a ClassCastException here.
			msgService = ((MsgService.MyBinder) service).getService();
			msgService.setCallback(getCallback());
			setLoginListener(msgService);
			isBind = true;
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			setLoginListener(null);
			msgService.removeCallback(null);
			isBind = false;
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		handler = new Handler();
		activity = this;
		// Starting the service, and not only binding it, keeps it alive after onPause unbinds.
		startService(new Intent(this, MsgService.class));
	}

	protected void setLoginListener(LoginListeners loginListeners) {
	}

	@Override
	protected void onResume() {
		bindService(new Intent(activity, MsgService.class), sc,
				Context.BIND_AUTO_CREATE);
		super.onResume();
	}

	protected void dismissDialog() {
		// Clearing the listener makes a second call a no-op.
		if (pDialogListener != null) {
			pDialogListener.dismissPD();
			pDialogListener = null;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// isBind turns true only in onServiceConnected, so a pause before the connection completes
		// skips unbinding.
		if (isBind) {
			activity.unbindService(sc);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
