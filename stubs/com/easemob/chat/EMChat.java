// Stand-in for the Easemob chat SDK (com.easemob): its server cannot be had, so the stand-in keeps
// accounts, conversations and messages itself in the process (see EMChatHub).
package com.easemob.chat;

import android.content.Context;

/** The chat library itself: init with the app's context, and whether an account is logged in. */
public class EMChat {
	private static final EMChat INSTANCE = new EMChat();

	private Context appContext;
	private EMNotifier notifier;

	private EMChat() {
	}

	public static EMChat getInstance() {
		return INSTANCE;
	}

	/** Keeps the application context (for broadcasts and notifications); called again, it replaces it. */
	public synchronized void init(Context context) {
		// No connection to a server is started; only the context and a fresh notifier are kept.
		Context app = context.getApplicationContext();
		appContext = app != null ? app : context;
		if (notifier != null) {
			notifier.release();
		}
		notifier = new EMNotifier(appContext);
	}

	public boolean isLoggedIn() {
		return EMChatManager.getInstance().getCurrentUser() != null;
	}

	synchronized Context getAppContext() {
		return appContext;
	}

	synchronized EMNotifier getNotifier() {
		return notifier;
	}
}
