// Stand-in for the Easemob chat SDK (com.easemob): its server cannot be had, so the stand-in keeps
// accounts, conversations and messages itself in the process (see EMChatHub).
package com.easemob.chat;

import com.easemob.exceptions.EaseMobException;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

/**
 * One chat message: a body, who sent it (from) and to whom (to: a user name, or a group id for a
 * group chat), its time, its unread flag and string attributes that travel with it.
 */
public class EMMessage {
	public enum Type { TXT, IMAGE, VIDEO, LOCATION, VOICE, FILE, CMD }

	public enum ChatType { Chat, GroupChat }

	public enum Direct { SEND, RECEIVE }

	public enum Status { SUCCESS, FAIL, INPROGRESS, CREATE }

	private static final AtomicLong SEQ = new AtomicLong();

	/** SEND for a message this account wrote, RECEIVE for one it got. */
	public Direct direct;
	public Status status = Status.CREATE;

	private final Type type;
	private ChatType chatType = ChatType.Chat;
	private String msgId;
	private String from;
	private String to;
	private long msgTime;
	private boolean unread;
	private MessageBody body;
	private final Map<String, String> attributes = new HashMap<String, String>();

	EMMessage(Type type, Direct direct) {
		this.type = type;
		this.direct = direct;
		this.msgTime = System.currentTimeMillis();
		this.msgId = msgTime + "-" + SEQ.incrementAndGet();
	}

	/** A message written by the logged-in account; setReceipt names the recipient. */
	public static EMMessage createSendMessage(Type type) {
		EMMessage msg = new EMMessage(type, Direct.SEND);
		msg.from = EMChatManager.getInstance().getCurrentUser();
		return msg;
	}

	/** A message received by the logged-in account; it starts unread. */
	public static EMMessage createReceiveMessage(Type type) {
		EMMessage msg = new EMMessage(type, Direct.RECEIVE);
		msg.to = EMChatManager.getInstance().getCurrentUser();
		msg.unread = true;
		msg.status = Status.SUCCESS;
		return msg;
	}

	/** The copy the recipient's conversation keeps: same id, body, time and attributes. */
	EMMessage copyForReceiver() {
		EMMessage copy = new EMMessage(type, Direct.RECEIVE);
		copy.msgId = msgId;
		copy.chatType = chatType;
		copy.from = from;
		copy.to = to;
		copy.msgTime = msgTime;
		copy.unread = true;
		copy.status = Status.SUCCESS;
		copy.body = body == null ? null : body.copy();
		synchronized (attributes) {
			copy.attributes.putAll(attributes);
		}
		return copy;
	}

	public Type getType() {
		return type;
	}

	public void addBody(MessageBody body) {
		this.body = body;
	}

	public MessageBody getBody() {
		return body;
	}

	public String getMsgId() {
		return msgId;
	}

	public ChatType getChatType() {
		return chatType;
	}

	public void setChatType(ChatType chatType) {
		this.chatType = chatType;
	}

	public String getFrom() {
		return from;
	}

	void setFrom(String from) {
		this.from = from;
	}

	public String getTo() {
		return to;
	}

	/** Names the recipient: a user name, or the group id when the chat type is GroupChat. */
	public void setReceipt(String to) {
		this.to = to;
	}

	public long getMsgTime() {
		return msgTime;
	}

	public void setMsgTime(long msgTime) {
		this.msgTime = msgTime;
	}

	public boolean isUnread() {
		return unread;
	}

	public void setUnread(boolean unread) {
		this.unread = unread;
	}

	public void setAttribute(String key, String value) {
		synchronized (attributes) {
			attributes.put(key, value);
		}
	}

	/** @throws EaseMobException when the attribute was never set */
	public String getStringAttribute(String key) throws EaseMobException {
		synchronized (attributes) {
			if (!attributes.containsKey(key)) {
				throw new EaseMobException("attribute " + key + " not found");
			}
			return attributes.get(key);
		}
	}

	public String getStringAttribute(String key, String defaultValue) {
		synchronized (attributes) {
			return attributes.containsKey(key) ? attributes.get(key) : defaultValue;
		}
	}

	@Override
	public String toString() {
		return "msg{from:" + from + ", to:" + to + " body:" + body + "}";
	}
}
