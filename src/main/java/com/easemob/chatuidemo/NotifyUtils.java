/*
 * Replaces a named conversation's contents with a single received text message carrying the given
 * text, unread flag and time. A null text becomes an empty body.
 */
package com.easemob.chatuidemo;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;

public class NotifyUtils {
	public static void addMessage(String username, String message,boolean isUnread,long time){
		// 获取及时通讯对话对象
		EMConversation conversation = getConversation(username);
		if(conversation !=null){
			conversation.clear();
			EMMessage msg = EMMessage.createReceiveMessage(EMMessage.Type.TXT);
			TextMessageBody body = new TextMessageBody(message == null ? "" : message);
			// 信息体
			msg.addBody(body);
			msg.setUnread(isUnread);
			msg.setMsgTime(time);
			if (conversation!=null) {
				// 向对话中添加某个对话信息.
				conversation.addMessage(msg);
			}
		}
	}

	/**
	 * Returns the chat manager's conversation for the name, or a new one when the manager has
	 * none, so addMessage always gets a conversation.
	 */
	public static EMConversation getConversation(String username){
		// 查找具有指定串的会话
		if (EMChatManager.getInstance().getConversation(username) ==null) {
			return new EMConversation(username);
		}
		return EMChatManager.getInstance().getConversation(username);
	}
}
