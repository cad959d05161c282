/*
 * Shows one conversation from the chat SDK and sends text into it. onCreate resolves the peer id
 * from the extras, loads the conversation, fills the list and registers a receiver for new-message
 * broadcasts. The conversation is the single source that refreshList reads after every send, send
 * result, resume and matching broadcast. The static activityInstance and the receiver's priority
 * let MainActivity leave the open chat's messages to this screen. Sending goes through sendText,
 * whose callbacks are moved to the main thread before they touch the list.
 */
package com.easemob.chatuidemo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.calririo.student.BaseActivity;
import net.calririo.student.R;
import net.calririo.utils.DateUtils;

/**
 * 聊天页面. Extras as the callers pass them: "userId" (the peer's chat user name) for a single
 * chat, or "chatType" 2 with "groupId" for a group chat; "HEAD"/"NAME" are the peer's avatar and
 * name when known. Opening marks the conversation read.
 * <p>
 * Messages carry HEAD/NAME attributes for the conversation lists: on the wire they describe the
 * writer (so the receiver knows who wrote), in the writer's own copy the peer (as a received
 * message does once MainActivity has filled it). sendMessage hands the peer its copy at once, so
 * the local copy is switched to the peer's HEAD/NAME right after sending.
 */
public class ChatActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Values of the chatType extra. Every check below compares against the group value, so
	 * anything other than 2 is handled as a single chat.
	 */
	public static final int CHATTYPE_SINGLE = 1;
	public static final int CHATTYPE_GROUP = 2;

	/** The chat screen now open, or null; MainActivity leaves its messages to it. */
	public static ChatActivity activityInstance = null;

	private int chatType;
	private String toChatUsername;
	private String toChatHead;
	private String toChatName;
	private EMConversation conversation;

	private ListView listView;
	private EditText etMessage;
	private MessageAdapter adapter;
	private BroadcastReceiver receiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat);

		Intent intent = getIntent();
		// A missing chatType means a single chat, so one-to-one callers need only pass userId.
		chatType = intent.getIntExtra("chatType", CHATTYPE_SINGLE);
		toChatUsername = chatType == CHATTYPE_GROUP ? intent.getStringExtra("groupId") : intent.getStringExtra("userId");
		toChatHead = intent.getStringExtra("HEAD");
		toChatName = intent.getStringExtra("NAME");
		// Without a peer id there is nothing to load, so the screen closes before any view or
		// receiver is set up. onDestroy copes because receiver stays null.
		if (TextUtils.isEmpty(toChatUsername)) {
			Toast.makeText(this, R.string.message_chat_fail, Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		conversation = EMChatManager.getInstance().getConversation(toChatUsername);
		if (conversation == null) {
			// 环信未登录
			Toast.makeText(this, R.string.message_login_fail, Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		// Opening counts as reading, so the conversation's unread count goes to zero.
		conversation.resetUnreadMsgCount();

		((TextView) findViewById(R.id.tv_title)).setText(getChatTitle());
		((ImageView) findViewById(R.id.iv_back)).setOnClickListener(this);
		listView = (ListView) findViewById(R.id.list);
		etMessage = (EditText) findViewById(R.id.et_sendmessage);
		Button btnSend = (Button) findViewById(R.id.btn_send);
		btnSend.setOnClickListener(this);

		// refreshList uses both adapter and listView, so both must exist before its first call.
		adapter = new MessageAdapter();
		listView.setAdapter(adapter);
		refreshList();

		// 优先级低于MainActivity(3): MainActivity lets through only messages of this chat
		receiver = new NewMessageBroadcastReceiver();
		IntentFilter filter = new IntentFilter(EMChatManager.getInstance().getNewMessageBroadcastAction());
		filter.setPriority(2);
		registerReceiver(receiver, filter);
		// Assigned last, so MainActivity is never handed a screen that returned early from
		// onCreate.
		activityInstance = this;
	}

	/**
	 * Title order: the NAME extra, then for a group the name of the joined group with this id,
	 * else the raw id.
	 */
	private String getChatTitle() {
		if (!TextUtils.isEmpty(toChatName)) {
			return toChatName;
		}
		if (chatType == CHATTYPE_GROUP) {
			for (EMGroup group : EMGroupManager.getInstance().getAllGroups()) {
				if (group.getGroupId().equals(toChatUsername)) {
					return group.getGroupName();
				}
			}
		}
		return toChatUsername;
	}

	public String getToChatUsername() {
		return toChatUsername;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// conversation is null only when onCreate stopped early, and then there is nothing to
		// refresh.
		if (conversation != null) {
			conversation.resetUnreadMsgCount();
			refreshList();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cleared only if it still points here, since a newer chat screen may already have taken
		// the slot.
		if (activityInstance == this) {
			activityInstance = null;
		}
		if (receiver != null) {
			unregisterReceiver(receiver);
			receiver = null;
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_send) {
			String content = etMessage.getText().toString();
			// Whitespace-only input is rejected, but the text is sent as typed, spaces included.
			if (TextUtils.isEmpty(content.trim())) {
				Toast.makeText(this, R.string.message_not_null, Toast.LENGTH_SHORT).show();
				return;
			}
			sendText(content);
		} else if (v.getId() == R.id.iv_back) {
			finish();
		}
	}

	/** 发送文本消息 */
	private void sendText(String content) {
		EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
		if (chatType == CHATTYPE_GROUP) {
			// Only group chats set the chat type; single chats keep the type createSendMessage
			// gives.
			message.setChatType(EMMessage.ChatType.GroupChat);
		}
		message.addBody(new TextMessageBody(content));
		// The receipt is the peer's user name or the group id, the same id the conversation was
		// loaded by.
		message.setReceipt(toChatUsername);
		// 对方看到的是自己的头像和名字
		SharedPreferences preferences = getSharedPreferences("abaobao", MODE_PRIVATE);
		// Missing profile values go out as empty strings, which the conversation list treats as
		// absent and falls back from.
		message.setAttribute("HEAD", preferences.getString("login_user_head", ""));
		message.setAttribute("NAME", preferences.getString("accountName", ""));
		EMChatManager.getInstance().sendMessage(message, new EMCallBack() {
			@Override
			public void onSuccess() {
				// The callbacks are not assumed to run on the main thread, so list updates go
				// through runOnUiThread.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						refreshList();
					}
				});
			}

			@Override
			public void onError(int code, String error) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// The failed message stays in the conversation, and the adapter marks it
						// with the same failure text.
						Toast.makeText(ChatActivity.this, R.string.chat_send_fail, Toast.LENGTH_SHORT).show();
						refreshList();
					}
				});
			}

			@Override
			public void onProgress(int progress, String status) {
			}
		});
		// 本地会话列表显示对方的头像和名字
		message.setAttribute("HEAD", toChatHead == null ? "" : toChatHead);
		message.setAttribute("NAME", toChatName == null ? "" : toChatName);
		// The input is cleared and the list refreshed at once, so the new message shows before the
		// send completes; the callbacks refresh again with the final status.
		etMessage.setText("");
		refreshList();
	}

	private void refreshList() {
		// The adapter takes the conversation's own list, and every call rebinds all visible rows.
		adapter.setMessages(conversation.getAllMessages());
		if (adapter.getCount() > 0) {
			// Selecting the last row scrolls to the newest message; an empty list is skipped,
			// since -1 is not a valid row.
			listView.setSelection(adapter.getCount() - 1);
		}
	}

	/** 收到新消息: messages of this chat are shown here and kept from the others. */
	private class NewMessageBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The broadcast carries only the message id. The message is read back from the chat
			// manager, and an unknown id is ignored.
			EMMessage message = EMChatManager.getInstance().getMessage(intent.getStringExtra("msgid"));
			if (message == null) {
				return;
			}
			// A group message belongs to its group id from getTo, a single message to the sender
			// in the from extra. With group g1 open, a message sent to g1 matches, while a
			// single-chat message from user u1 does not.
			String owner = message.getChatType() == EMMessage.ChatType.GroupChat
					? message.getTo() : intent.getStringExtra("from");
			if (!toChatUsername.equals(owner)) {
				return;
			}
			// Stops the ordered broadcast here, so receivers of lower priority never get this
			// message.
			abortBroadcast();
			// The message is already on screen, so it counts as read at once.
			conversation.resetUnreadMsgCount();
			refreshList();
		}
	}

	/** One row_chat_message row per message: time, and the text (own messages on the right). */
	private class MessageAdapter extends BaseAdapter {
		/**
		 * Replaced wholesale by setMessages. It starts empty so getCount works before the first
		 * refresh.
		 */
		private List<EMMessage> messages = new ArrayList<EMMessage>();

		void setMessages(List<EMMessage> list) {
			messages = list;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return messages.size();
		}

		@Override
		public EMMessage getItem(int position) {
			return messages.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are reused as they come, but both text views are looked up again on every bind.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.row_chat_message, parent, false);
			}
			EMMessage message = getItem(position);
			TextView tvTime = (TextView) convertView.findViewById(R.id.tv_chat_time);
			TextView tvContent = (TextView) convertView.findViewById(R.id.tv_chat_content);
			tvTime.setText(DateUtils.getTimestampString(new Date(message.getMsgTime())));
			// Bodies that are not text show an empty line.
			String text = message.getBody() instanceof TextMessageBody
					? ((TextMessageBody) message.getBody()).getMessage() : "";
			boolean sent = message.direct == EMMessage.Direct.SEND;
			// In a group, received lines are prefixed with the writer's NAME attribute, or their
			// user id when it is absent, e.g. "u1: hi".
			if (!sent && chatType == CHATTYPE_GROUP) {
				text = message.getStringAttribute("NAME", message.getFrom()) + ": " + text;
			}
			// Only sent messages with status FAIL get the failure suffix; pending ones show plain
			// text until a later refresh.
			if (sent && message.status == EMMessage.Status.FAIL) {
				text = text + " (" + getString(R.string.chat_send_fail) + ")";
			}
			tvContent.setText(text);
			// Own messages align right and received ones left, in the same row layout.
			tvContent.setGravity(sent ? Gravity.RIGHT : Gravity.LEFT);
			return convertView;
		}
	}
}
