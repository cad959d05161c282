// Stand-in for the Easemob chat SDK (com.easemob): its server cannot be had, so the stand-in keeps
// accounts, conversations and messages itself in the process (see EMChatHub).
package com.easemob.chat;

import java.util.ArrayList;
import java.util.List;

/**
 * The messages one account has with one peer (user name) or in one group (group id), oldest first.
 * Its unread count is the number of received messages still flagged unread.
 */
public class EMConversation {
	private final String username;
	private final boolean group;
	/**
	 * Messages are held in memory only, so they are lost with the process, where the SDK keeps
	 * them in a local database.
	 */
	private final List<EMMessage> messages = new ArrayList<EMMessage>();

	public EMConversation(String username) {
		this(username, false);
	}

	EMConversation(String username, boolean group) {
		this.username = username;
		this.group = group;
	}

	public String getUserName() {
		return username;
	}

	public boolean isGroup() {
		return group;
	}

	public synchronized void addMessage(EMMessage msg) {
		messages.add(msg);
	}

	/** Removes every message (the conversation itself stays). */
	public synchronized void clear() {
		messages.clear();
	}

	public synchronized int getMsgCount() {
		return messages.size();
	}

	/** The newest message, or null when there is none. */
	public synchronized EMMessage getLastMessage() {
		return messages.isEmpty() ? null : messages.get(messages.size() - 1);
	}

	/** A copy of the messages, oldest first. */
	public synchronized List<EMMessage> getAllMessages() {
		return new ArrayList<EMMessage>(messages);
	}

	public synchronized EMMessage getMessage(String msgId) {
		for (EMMessage msg : messages) {
			if (msg.getMsgId().equals(msgId)) {
				return msg;
			}
		}
		return null;
	}

	public synchronized int getUnreadMsgCount() {
		int count = 0;
		for (EMMessage msg : messages) {
			if (msg.direct == EMMessage.Direct.RECEIVE && msg.isUnread()) {
				count++;
			}
		}
		return count;
	}

	/** Marks every message read, so the unread count becomes 0. */
	public synchronized void resetUnreadMsgCount() {
		for (EMMessage msg : messages) {
			msg.setUnread(false);
		}
	}
}
