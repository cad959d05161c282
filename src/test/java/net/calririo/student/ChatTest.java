/*
 * Drives the app under Robolectric against a StandInServer to check chat. A teacher opens a
 * contact's profile and sends text, then the account is switched to the parent, who answers. A
 * message delivered through EMChatHub appears in both conversation lists with an unread badge, and
 * opening it clears the badge. The static helpers row and switchAccount can be reused by other
 * tests; switchAccount returns only after the new account's chat login. Each test starts and stops
 * its own server and resets the hub, so message counts begin from nothing.
 */
package net.calririo.student;

import static net.calririo.student.AppTestSupport.loginAs;
import static net.calririo.student.AppTestSupport.nextScreen;
import static net.calririo.student.AppTestSupport.tab;
import static net.calririo.student.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.chat.EMChat;
import com.easemob.chat.EMChatHub;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.easemob.chatuidemo.ChatActivity;
import com.easemob.chatuidemo.InteractActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

/** Chat: from a profile, teacher to parent and back, and messages arriving in the conversation lists. */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {
	private StandInServer server;

	@Before
	public void setUp() throws Exception {
		server = AppTestSupport.startServer();
		// The assertions count messages per conversation (exactly two sent, exactly one unread),
		// so the hub is reset before every test.
		EMChatHub.reset();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	static String text(EMMessage m) {
		// Assumes a text body; any other body type fails here with a ClassCastException.
		return ((TextMessageBody) m.getBody()).getMessage();
	}

	/** Row i of a conversation list (after its fixed header rows) as the list shows it. */
	static View row(ListView list, int i) {
		// Adapter positions include the header rows, so data row 0 sits at position
		// getHeaderViewsCount(). Passing a null convertView builds a fresh view each call, so the
		// row reflects the adapter's current data.
		return list.getAdapter().getView(list.getHeaderViewsCount() + i, null, list);
	}

	/** Logs out through the My tab's settings and logs in as another account on the login screen. */
	static Activity switchAccount(Activity main, String account, String password) throws Exception {
		Activity settings = AccountTest.openMine(main, "设置");
		settings.findViewById(R.id.btn_quit).performClick();
		// The login screen is fetched only after the OK button of the confirmation dialog is
		// pressed.
		org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_ok).performClick();
		Activity login = AppTestSupport.next(settings);
		AppTestSupport.logIn(login, account, password);
		Activity next = AppTestSupport.next(login);
		// Callers can read getCurrentUser and the new account's conversations as soon as this
		// returns, because it waits for the chat login.
		waitFor(() -> EMChat.getInstance().isLoggedIn());
		return next;
	}

	@Test
	public void teacherWritesFromProfileAndParentAnswers() throws Exception {
		Activity main = loginAs("teacher", "teach123");
		Activity contacts = tab(main, R.id.nav_contact);
		waitFor(() -> EMChat.getInstance().isLoggedIn());
		final ListView list = (ListView) contacts.findViewById(R.id.list);
		// Position 0 of the four-member list is the parent, the first name in the pinyin order
		// checked in ContactsTest; the chat title below confirms it.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 4);
		list.performItemClick(list, 0, 0);
		Activity profile = nextScreen();
		// The send button is pressed only after llContent turns visible, which marks the profile
		// as loaded.
		waitFor(() -> profile.findViewById(R.id.llContent).getVisibility() == View.VISIBLE);

		profile.findViewById(R.id.btn_send_msg).performClick();
		Activity chat = nextScreen();
		assertEquals("李妈妈", ((TextView) chat.findViewById(R.id.tv_title)).getText().toString());
		// blank text is refused
		((EditText) chat.findViewById(R.id.et_sendmessage)).setText("  ");
		chat.findViewById(R.id.btn_send).performClick();
		// Two spaces count as empty: a toast is shown and nothing is sent, which is why the
		// conversation later holds exactly two messages.
		assertEquals(chat.getString(R.string.message_not_null), ShadowToast.getTextOfLatestToast());
		for (String text : new String[] { "明天见", "记得带外套" }) {
			((EditText) chat.findViewById(R.id.et_sendmessage)).setText(text);
			chat.findViewById(R.id.btn_send).performClick();
		}

		// kept as sent in the conversation with the parent's chat account, and shown
		EMConversation conversation = EMChatManager.getInstance().getConversation("hx2001");
		// Sending is asynchronous, so the test waits for both messages and for SUCCESS on the last
		// one before checking its text.
		waitFor(() -> conversation.getMsgCount() == 2 && conversation.getLastMessage().status == EMMessage.Status.SUCCESS);
		assertEquals("记得带外套", text(conversation.getLastMessage()));
		ListView messages = (ListView) chat.findViewById(R.id.list);
		// The chat screen's list has one adapter row per message.
		assertEquals(2, messages.getAdapter().getCount());

		// the parent logs in to chat: the teacher's conversation waits with 2 unread (Interact screen)
		Activity parent = switchAccount(main, "parent", "parent123");
		// The parent's login maps to chat account hx2001, the account the teacher wrote to.
		assertEquals("hx2001", EMChatManager.getInstance().getCurrentUser());
		Activity interact = ContactsTest.openGardenMenu(parent, "互动");
		final ListView interactList = (ListView) interact.findViewById(R.id.list);
		waitFor(() -> interactList.getAdapter() != null && interactList.getAdapter().getCount() > interactList.getHeaderViewsCount());
		View row = row(interactList, 0);
		// Row 0 is rebuilt on every poll until the teacher's conversation is the one listed first.
		waitFor(() -> "王老师".equals(((TextView) row(interactList, 0).findViewById(R.id.name)).getText().toString()));
		assertEquals("2", ((TextView) row.findViewById(R.id.unread_msg_number)).getText().toString());
		// Clicks the first data position after the header rows.
		interactList.performItemClick(row, interactList.getHeaderViewsCount(), 0);
		Activity answer = nextScreen();
		assertEquals(ChatActivity.class, answer.getClass());
		EMConversation withTeacher = EMChatManager.getInstance().getConversation("hx1001");
		// Opening the chat has already cleared the two unread messages.
		assertEquals(0, withTeacher.getUnreadMsgCount());
		((EditText) answer.findViewById(R.id.et_sendmessage)).setText("好的，谢谢老师");
		answer.findViewById(R.id.btn_send).performClick();
		// The test waits for the reply's SUCCESS before switching accounts, so the teacher's login
		// can find it.
		waitFor(() -> withTeacher.getLastMessage().status == EMMessage.Status.SUCCESS);

		// the answer reaches the teacher, unread
		switchAccount(parent, "teacher", "teach123");
		EMConversation back = EMChatManager.getInstance().getConversation("hx2001");
		assertEquals("好的，谢谢老师", text(back.getLastMessage()));
		// Only the reply counts as unread for the teacher; the teacher's own two sent messages do
		// not.
		assertEquals(1, back.getUnreadMsgCount());
	}

	@Test
	public void arrivingMessageIsListedWithUnreadCountAndOpeningClearsIt() throws Exception {
		Activity main = loginAs("teacher", "teach123");
		waitFor(() -> EMChat.getInstance().isLoggedIn());
		// Injects a text from hx2001 to hx1001, the teacher's chat account that is logged in
		// above.
		EMChatHub.deliverText("hx2001", "hx1001", "老师好");
		final EMConversation conversation = EMChatManager.getInstance().getConversation("hx2001");
		// the sender's name and head come from the server
		waitFor(() -> "李妈妈".equals(conversation.getLastMessage().getStringAttribute("NAME", null)));

		// in the Interact screen (Kindergarten tab's menu)
		Activity interact = ContactsTest.openGardenMenu(main, "互动");
		assertEquals(InteractActivity.class, interact.getClass());
		final ListView interactList = (ListView) interact.findViewById(R.id.list);
		// The wait ends once the adapter holds more rows than its headers, meaning at least one
		// conversation is listed.
		waitFor(() -> interactList.getAdapter() != null && interactList.getAdapter().getCount() > interactList.getHeaderViewsCount());
		View row = row(interactList, 0);
		assertEquals("李妈妈", ((TextView) row.findViewById(R.id.name)).getText().toString());
		// One delivered message gives an unread badge of "1".
		assertEquals("1", ((TextView) row.findViewById(R.id.unread_msg_number)).getText().toString());
		// the notices row stays among the fixed header rows after the screen's refresh
		boolean notify = false;
		// Only header positions are scanned, and one of those views must carry the ITEM_NOTIFY id.
		for (int i = 0; i < interactList.getHeaderViewsCount(); i++) {
			notify |= interactList.getAdapter().getView(i, null, interactList).getId() == R.id.ITEM_NOTIFY;
		}
		assertTrue(notify);

		// and in the messages page of the address list tab
		Activity contacts = tab(main, R.id.nav_contact);
		contacts.findViewById(R.id.btn_msg).performClick();
		final ListView[] messages = new ListView[1];
		// The fragment and its view appear later, so they are looked up again on every poll. The
		// one-element array lets the lambda hand the found list out, because a lambda cannot
		// assign a local variable.
		waitFor(() -> {
			android.support.v4.app.Fragment page = ((android.support.v4.app.FragmentActivity) contacts)
					.getSupportFragmentManager().findFragmentByTag("0");
			messages[0] = page == null || page.getView() == null ? null : (ListView) page.getView().findViewById(R.id.list);
			return messages[0] != null && messages[0].getAdapter() != null && messages[0].getAdapter().getCount() == 1;
		});
		row = row(messages[0], 0);
		assertEquals("老师好", ((TextView) row.findViewById(R.id.message)).getText().toString());
		assertEquals(View.VISIBLE, row.findViewById(R.id.unread_msg_number).getVisibility());

		messages[0].performItemClick(row, 0, 0);
		Activity chat = nextScreen();
		assertEquals(ChatActivity.class, chat.getClass());
		assertEquals("李妈妈", ((TextView) chat.findViewById(R.id.tv_title)).getText().toString());
		// Opening the chat marks the delivered message read.
		assertEquals(0, conversation.getUnreadMsgCount());
		// A freshly built row shows the cleared count: the badge is INVISIBLE, still taking layout
		// space, rather than GONE.
		assertEquals(View.INVISIBLE, row(messages[0], 0).findViewById(R.id.unread_msg_number).getVisibility());
	}
}
