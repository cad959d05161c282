// Stand-in for the Easemob chat SDK (com.easemob): its server cannot be had, so the stand-in keeps
// accounts, conversations and messages itself in the process (see EMChatHub).
package com.easemob.chat;

import android.content.Context;
import android.content.Intent;

import com.easemob.EMCallBack;
import com.easemob.EMConnectionListener;
import com.easemob.exceptions.EaseMobException;

import java.util.Hashtable;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The chat entry point: login/logout of one account at a time, its conversations, sending, and the
 * new-message broadcast. A received message is announced with an ordered broadcast of
 * getNewMessageBroadcastAction() carrying "msgid", "from" and "type" (the Type's ordinal); the
 * message is already in its conversation then, so getMessage(msgid) finds it.
 */
public class EMChatManager {
	/** onError code of a login with no user name. */
	public static final int INVALID_USER = -1005;
	/** onError code of a send while not connected, or to a recipient that cannot get it. */
	public static final int SEND_FAILED = -2001;

	private static final EMChatManager INSTANCE = new EMChatManager();

	private final EMChatOptions chatOptions = new EMChatOptions();
	private final List<EMConnectionListener> connectionListeners = new CopyOnWriteArrayList<EMConnectionListener>();
	private volatile String currentUser;
	private volatile boolean connected;

	private EMChatManager() {
	}

	public static EMChatManager getInstance() {
		return INSTANCE;
	}

	public EMChatOptions getChatOptions() {
		return chatOptions;
	}

	/** The logged-in user name, or null. */
	public String getCurrentUser() {
		return currentUser;
	}

	/**
	 * Logs in on a background thread, like the SDK: any non-empty user name succeeds (the stand-in
	 * keeps no passwords), replacing an account logged in before; listeners hear onConnected.
	 */
	public void login(final String username, final String password, final EMCallBack callback) {
		new Thread("EMChat-login") {
			@Override
			public void run() {
				if (username == null || username.trim().length() == 0) {
					if (callback != null) {
						callback.onError(INVALID_USER, "user name is empty");
					}
					return;
				}
				synchronized (EMChatManager.this) {
					currentUser = username;
					connected = true;
				}
				EMChatHub.conversationsOf(username);
				for (EMConnectionListener listener : connectionListeners) {
					listener.onConnected();
				}
				if (callback != null) {
					callback.onSuccess();
				}
			}
		}.start();
	}

	/** Logs out; the account's conversations stay with the hub for its next login. */
	public void logout() {
		synchronized (this) {
			currentUser = null;
			connected = false;
		}
		EMGroupManager.getInstance().loadAllGroups();
		EMNotifier notifier = EMChat.getInstance().getNotifier();
		if (notifier != null) {
			notifier.reset();
		}
	}

	/** True while an account is logged in and not cut off. */
	public boolean isConnected() {
		return connected && currentUser != null;
	}

	public void addConnectionListener(EMConnectionListener listener) {
		if (listener != null && !connectionListeners.contains(listener)) {
			connectionListeners.add(listener);
		}
	}

	public void removeConnectionListener(EMConnectionListener listener) {
		connectionListeners.remove(listener);
	}

	void clearConnectionListeners() {
		connectionListeners.clear();
	}

	/** The connection dropped (e.g. EMChatHub.CONNECTION_CONFLICT); the account stays logged in. */
	void disconnect(int error) {
		// Only a new login sets connected back to true; the SDK reconnects by itself after
		// ordinary drops.
		connected = false;
		for (EMConnectionListener listener : connectionListeners) {
			listener.onDisconnected(error);
		}
	}

	/** An activity of the app came to the front: the chat notification and its counts are cleared. */
	public void activityResumed() {
		EMNotifier notifier = EMChat.getInstance().getNotifier();
		if (notifier != null) {
			notifier.reset();
		}
	}

	public String getNewMessageBroadcastAction() {
		Context context = EMChat.getInstance().getAppContext();
		return "easemob.newmsg." + (context == null ? "" : context.getPackageName());
	}

	/** A message of the logged-in account by id, or null. */
	public EMMessage getMessage(String msgId) {
		if (msgId == null) {
			return null;
		}
		for (EMConversation conversation : getAllConversations().values()) {
			EMMessage msg = conversation.getMessage(msgId);
			if (msg != null) {
				return msg;
			}
		}
		return null;
	}

	/**
	 * The logged-in account's conversation with username (a user, or a group id), made empty if
	 * new; null when nobody is logged in.
	 */
	public EMConversation getConversation(String username) {
		String user = currentUser;
		if (user == null || username == null) {
			return null;
		}
		return EMChatHub.conversationOf(user, username);
	}

	/** A copy of the logged-in account's conversations by name; empty when nobody is logged in. */
	public Hashtable<String, EMConversation> getAllConversations() {
		String user = currentUser;
		if (user == null) {
			return new Hashtable<String, EMConversation>();
		}
		Hashtable<String, EMConversation> all = EMChatHub.conversationsOf(user);
		synchronized (all) {
			return new Hashtable<String, EMConversation>(all);
		}
	}

	/**
	 * Loads the logged-in account's conversations; the hub holds them in memory already, so this
	 * makes sure the account's store exists and returns how many there are.
	 */
	public int loadAllConversations() {
		String user = currentUser;
		return user == null ? 0 : EMChatHub.conversationsOf(user).size();
	}

	/** Removes the logged-in account's conversation with username and its messages. */
	public boolean deleteConversation(String username, boolean isGroup) {
		String user = currentUser;
		if (user == null || username == null) {
			return false;
		}
		Hashtable<String, EMConversation> all = EMChatHub.conversationsOf(user);
		EMConversation conversation = all.get(username);
		if (conversation == null || conversation.isGroup() != isGroup) {
			return false;
		}
		all.remove(username);
		return true;
	}

	/** Unread received messages over all of the logged-in account's conversations. */
	public int getUnreadMsgsCount() {
		int count = 0;
		for (EMConversation conversation : getAllConversations().values()) {
			count += conversation.getUnreadMsgCount();
		}
		return count;
	}

	/**
	 * Sends msg as the logged-in account: it goes into the account's conversation with its
	 * recipient at once (the recipient's copy too, taken now), and the callback hears the result on
	 * a background thread. Failing (not connected, unknown group) leaves it there with status FAIL.
	 */
	public void sendMessage(final EMMessage msg, final EMCallBack callback) {
		String user = currentUser;
		msg.direct = EMMessage.Direct.SEND;
		msg.status = EMMessage.Status.INPROGRESS;
		String error = null;
		if (user == null || !isConnected()) {
			error = "not connected to the chat server";
		} else {
			msg.setFrom(user);
			try {
				EMChatHub.dispatch(msg);
			} catch (EaseMobException e) {
				error = e.getMessage();
			}
		}
		if (error != null) {
			msg.status = EMMessage.Status.FAIL;
			if (user != null && msg.getTo() != null) {
				msg.setFrom(user);
				EMChatHub.conversationOf(user, msg.getTo()).addMessage(msg);
			}
		} else {
			msg.status = EMMessage.Status.SUCCESS;
		}
		final String failure = error;
		if (callback != null) {
			new Thread("EMChat-send") {
				@Override
				public void run() {
					if (failure == null) {
						callback.onSuccess();
					} else {
						callback.onError(SEND_FAILED, failure);
					}
				}
			}.start();
		}
	}

	/** The logged-in account got msg (already in its conversation): broadcast it and notify. */
	void onMessageReceived(EMMessage msg) {
		Context context = EMChat.getInstance().getAppContext();
		if (context == null) {
			return;
		}
		Intent intent = new Intent(getNewMessageBroadcastAction());
		intent.setPackage(context.getPackageName());
		intent.putExtra("msgid", msg.getMsgId());
		intent.putExtra("from", msg.getFrom());
		intent.putExtra("type", msg.getType().ordinal());
		context.sendOrderedBroadcast(intent, null);
		EMNotifier notifier = EMChat.getInstance().getNotifier();
		if (notifier != null) {
			notifier.onNewMsg(msg);
		}
	}
}
