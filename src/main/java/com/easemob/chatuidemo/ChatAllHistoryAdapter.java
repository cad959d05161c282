/*
 * Binds one conversation per row of the chat list from the adapter's list of conversations. Each
 * bind reads the conversation's last message, whose NAME and HEAD attributes carry the peer's
 * display name and avatar. The group manager is consulted only when a group row has no name. Row
 * views are cached in a ViewHolder kept as the row's tag.
 */
package com.easemob.chatuidemo;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.easemob.chat.EMConversation;
import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Date;
import java.util.List;

import net.calririo.student.R;
import net.calririo.utils.DateUtils;
import net.calririo.utils.SmileyParser;

/**
 * 会话列表的adapter: one row_chat_history row per conversation with the peer's name and avatar
 * (the NAME/HEAD attributes of its last message, else the group name or user name), the last
 * message's text and time, and the unread count (hidden when 0). Row ids are list indexes.
 */
public class ChatAllHistoryAdapter extends ArrayAdapter<EMConversation> {
	private final LayoutInflater inflater;
	private final SmileyParser smileyParser;

	public ChatAllHistoryAdapter(Context context, int textViewResourceId, List<EMConversation> objects) {
		super(context, textViewResourceId, objects);
		inflater = LayoutInflater.from(context);
		smileyParser = new SmileyParser(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row keeps its ViewHolder in the tag, so findViewById runs only when a row is
		// first inflated.
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.row_chat_history, parent, false);
			holder = new ViewHolder();
			holder.avatar = (ImageView) convertView.findViewById(R.id.avatar);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.message = (TextView) convertView.findViewById(R.id.message);
			holder.time = (TextView) convertView.findViewById(R.id.time);
			holder.unreadLabel = (TextView) convertView.findViewById(R.id.unread_msg_number);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		EMConversation conversation = getItem(position);
		EMMessage lastMessage = conversation.getLastMessage();

		// A conversation with no messages has no last message, so the name lookup starts from
		// null.
		String name = lastMessage == null ? null : lastMessage.getStringAttribute("NAME", null);
		// Only groups fall back to the joined-group list; a user row with no NAME shows its user
		// name.
		if (TextUtils.isEmpty(name) && conversation.isGroup()) {
			for (EMGroup group : EMGroupManager.getInstance().getAllGroups()) {
				// A group conversation's user name is the group id, so the two are compared
				// directly.
				if (group.getGroupId().equals(conversation.getUserName())) {
					name = group.getGroupName();
					break;
				}
			}
		}
		holder.name.setText(TextUtils.isEmpty(name) ? conversation.getUserName() : name);

		String head = lastMessage == null ? null : lastMessage.getStringAttribute("HEAD", null);
		// Loading needs both an avatar URL and an initialized ImageLoader. In every other case the
		// default icon is set, which also replaces an image left by a recycled row.
		if (!TextUtils.isEmpty(head) && ImageLoader.getInstance().isInited()) {
			ImageLoader.getInstance().displayImage(head, holder.avatar);
		} else {
			holder.avatar.setImageResource(R.drawable.icon_default);
		}

		int unread = conversation.getUnreadMsgCount();
		if (unread > 0) {
			holder.unreadLabel.setText(String.valueOf(unread));
			holder.unreadLabel.setVisibility(View.VISIBLE);
		} else {
			// INVISIBLE rather than GONE keeps the row's layout the same with and without a count.
			holder.unreadLabel.setVisibility(View.INVISIBLE);
		}

		if (lastMessage != null) {
			// Only text bodies give a preview; other message types show an empty line.
			String text = lastMessage.getBody() instanceof TextMessageBody
					? ((TextMessageBody) lastMessage.getBody()).getMessage() : "";
			// A null message text is passed to SmileyParser as empty, and its result is what the
			// row displays.
			holder.message.setText(smileyParser.replace(text == null ? "" : text));
			holder.time.setText(DateUtils.getTimestampString(new Date(lastMessage.getMsgTime())));
		} else {
			// Both fields are cleared, so a recycled row does not keep another conversation's
			// preview.
			holder.message.setText("");
			holder.time.setText("");
		}
		return convertView;
	}

	private static class ViewHolder {
		ImageView avatar;
		TextView name;
		TextView message;
		TextView time;
		TextView unreadLabel;
	}
}
