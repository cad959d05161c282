// Stand-in for the Easemob chat SDK (com.easemob): its server cannot be had, so the stand-in keeps
// accounts, conversations and messages itself in the process (this class is that "server").
package com.easemob.chat;

import com.easemob.exceptions.EaseMobException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The process-wide chat "server" of the stand-in. It keeps every account's conversations (keyed by
 * user name, then by peer user name or group id) and the groups. A message from A to B is kept in
 * A's conversation with B as sent and a copy lands in B's conversation with A, unread; when B is
 * the account logged in here, B's app gets the SDK's new-message broadcast.
 * <p>
 * The public methods are the way for another account to act (tests, or a second user): deliverText
 * / deliver make a message from B arrive for the logged-in user A, addGroup makes a group,
 * loginElsewhere signals the account logged in on another device, reset forgets everything.
 */
public final class EMChatHub {
	/** EMConnectionListener.onDisconnected error when the account logged in on another device. */
	public static final int CONNECTION_CONFLICT = -1014;

	private static final Map<String, Hashtable<String, EMConversation>> ACCOUNTS =
			new HashMap<String, Hashtable<String, EMConversation>>();
	private static final Map<String, EMGroup> GROUPS = new LinkedHashMap<String, EMGroup>();

	private EMChatHub() {
	}

	/** A text message written by user from to user to (or group id, after setChatType), not sent yet. */
	public static EMMessage createText(String from, String to, String text) {
		EMMessage msg = new EMMessage(EMMessage.Type.TXT, EMMessage.Direct.SEND);
		msg.setFrom(from);
		msg.setReceipt(to);
		msg.addBody(new TextMessageBody(text));
		return msg;
	}

	/** User from sends text to user to; returns the copy the logged-in account got, or null. */
	public static EMMessage deliverText(String from, String to, String text) {
		return deliver(createText(from, to, text));
	}

	/**
	 * Sends msg as its sender (getFrom()) would: kept as sent for the sender, a copy for each
	 * recipient. Returns the copy the logged-in account received (it was broadcast to the app), or
	 * null if that account is not a recipient.
	 */
	public static EMMessage deliver(EMMessage msg) {
		msg.status = EMMessage.Status.INPROGRESS;
		try {
			EMMessage mine = dispatch(msg);
			msg.status = EMMessage.Status.SUCCESS;
			return mine;
		} catch (EaseMobException e) {
			msg.status = EMMessage.Status.FAIL;
			throw new IllegalArgumentException(e.getMessage(), e);
		}
	}

	/** Makes (or replaces) a group; its id is also the name of its conversation. */
	public static EMGroup addGroup(String groupId, String groupName, String... members) {
		EMGroup group = new EMGroup(groupId, groupName, Arrays.asList(members));
		synchronized (EMChatHub.class) {
			GROUPS.put(groupId, group);
		}
		EMGroupManager.getInstance().loadAllGroups();
		return group;
	}

	/** The account logged in on another device: if it is the one logged in here, it is cut off. */
	public static void loginElsewhere(String user) {
		EMChatManager manager = EMChatManager.getInstance();
		if (user != null && user.equals(manager.getCurrentUser())) {
			manager.disconnect(CONNECTION_CONFLICT);
		}
	}

	/** Forgets all accounts, messages and groups, logs out and drops the app's connection listeners. */
	public static void reset() {
		synchronized (EMChatHub.class) {
			ACCOUNTS.clear();
			GROUPS.clear();
		}
		EMChatManager.getInstance().logout();
		EMChatManager.getInstance().clearConnectionListeners();
	}

	/** The conversations of one account, made empty at first use. */
	static synchronized Hashtable<String, EMConversation> conversationsOf(String user) {
		Hashtable<String, EMConversation> conversations = ACCOUNTS.get(user);
		if (conversations == null) {
			conversations = new Hashtable<String, EMConversation>();
			ACCOUNTS.put(user, conversations);
		}
		return conversations;
	}

	/** owner's conversation with name (a user, or a group id), made at first use. */
	static synchronized EMConversation conversationOf(String owner, String name) {
		Hashtable<String, EMConversation> conversations = conversationsOf(owner);
		EMConversation conversation = conversations.get(name);
		if (conversation == null) {
			conversation = new EMConversation(name, GROUPS.containsKey(name));
			conversations.put(name, conversation);
		}
		return conversation;
	}

	static synchronized List<EMGroup> groupsOf(String user) {
		List<EMGroup> list = new ArrayList<EMGroup>();
		if (user != null) {
			for (EMGroup group : GROUPS.values()) {
				if (group.getMembers().contains(user)) {
					list.add(group);
				}
			}
		}
		return list;
	}

	/**
	 * Stores msg for sender and recipients, then hands the logged-in account its copy (broadcast
	 * and notification). Returns that copy, or null.
	 */
	static EMMessage dispatch(EMMessage msg) throws EaseMobException {
		Map<String, EMMessage> copies = route(msg);
		EMChatManager manager = EMChatManager.getInstance();
		String current = manager.getCurrentUser();
		EMMessage mine = current == null ? null : copies.get(current);
		// A message for an account that is logged in but disconnected is only stored, and no later
		// connection broadcasts it. The SDK delivers such offline messages when the account next
		// connects.
		if (mine != null && manager.isConnected()) {
			manager.onMessageReceived(mine);
			return mine;
		}
		return null;
	}

	/** Checks sender and recipients, stores the message; returns each recipient's copy by name. */
	private static synchronized Map<String, EMMessage> route(EMMessage msg) throws EaseMobException {
		String from = msg.getFrom();
		String to = msg.getTo();
		if (from == null || from.length() == 0 || to == null || to.length() == 0) {
			throw new EaseMobException("message needs a sender and a recipient");
		}
		List<String> recipients = new ArrayList<String>();
		boolean group = msg.getChatType() == EMMessage.ChatType.GroupChat;
		if (group) {
			EMGroup g = GROUPS.get(to);
			if (g == null || !g.getMembers().contains(from)) {
				throw new EaseMobException(from + " is not in group " + to);
			}
			recipients.addAll(g.getMembers());
			recipients.remove(from);
		} else {
			recipients.add(to);
		}
		msg.direct = EMMessage.Direct.SEND;
		msg.setUnread(false);
		conversationOf(from, to).addMessage(msg);
		Map<String, EMMessage> copies = new LinkedHashMap<String, EMMessage>();
		for (String recipient : recipients) {
			EMMessage copy = msg.copyForReceiver();
			conversationOf(recipient, group ? to : from).addMessage(copy);
			copies.put(recipient, copy);
		}
		return copies;
	}
}
