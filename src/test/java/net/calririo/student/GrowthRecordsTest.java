package net.calririo.student;

import static net.calririo.student.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import net.calririo.common.KDPullDownListView;
import net.calririo.entities.ClassData;
import net.calririo.entities.GrowthRecordEntity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import standin.StandInServer;

/** Growth records: the feeds, likes and comments, new messages, a record's detail, timelines. */
@RunWith(RobolectricTestRunner.class)
public class GrowthRecordsTest {

	/**
	 * A new server per test, so records added or deleted by one test are gone in the next.
	 */
	private StandInServer server;

	@Before
	public void setUp() throws Exception {
		server = AppTestSupport.startServer();
	}

	@After
	public void tearDown() {
		AppTestSupport.stopServer(server);
	}

	/** Taps the class tab's menu entry with this title and returns the screen it opens. */
	static Activity classMenu(Activity main, String title) throws Exception {
		// Switches to the class tab, whose menu list holds the entries searched below.
		Activity classTab = AppTestSupport.tab(main, R.id.nav_interact);
		ListView list = (ListView) classTab.findViewById(R.id.appList);
		// Polls until the menu has loaded more than one item, so the loop sees the full menu and
		// not an early state.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 1);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object item = list.getAdapter().getItem(i);
			// Only AppBean items carry a title; any other adapter item is skipped.
			if (item instanceof ClassData.QueryBean.MsgBean.AppBean
					&& title.equals(((ClassData.QueryBean.MsgBean.AppBean) item).getTitle())) {
				// Position and id are both i, and the child at the same index stands in for the
				// clicked view.
				list.performItemClick(list.getChildAt(i), i, i);
				return AppTestSupport.nextScreen();
			}
		}
		// Fails the test when no entry has this title.
		throw new AssertionError("no menu " + title);
	}

	static ListView feedList(Activity feed) {
		// Reads the inner ListView straight from the KDPullDownListView's mListView field.
		return ((KDPullDownListView) feed.findViewById(R.id.pull_list)).mListView;
	}

	/** The records the list shows, by their text. */
	static List<String> shown(ListView list) {
		List<String> out = new ArrayList<String>();
		ListAdapter a = list.getAdapter();
		// A null adapter yields an empty list. Items that are not GrowthRecordEntity, such as
		// header or footer views, are skipped, so indexes count records only.
		for (int i = 0; a != null && i < a.getCount(); i++) {
			if (a.getItem(i) instanceof GrowthRecordEntity) {
				out.add(((GrowthRecordEntity) a.getItem(i)).getContent());
			}
		}
		return out;
	}

	/** The laid-out row of the record with this text. */
	static View row(ListView list, String content) throws Exception {
		waitFor(() -> shown(list).contains(content));
		// indexOf finds the first match, so the texts used as keys in these tests must be unique.
		// The index among records serves as the list position below.
		int pos = shown(list).indexOf(content);
		list.setSelection(pos);
		// The list is measured and laid out at 480×4000 so that rows are created as children; with
		// no layout, getChildAt would find no row.
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 4000);
		// Runs the main looper's pending work, so the selection and layout take effect before the
		// child is read.
		shadowOf(Looper.getMainLooper()).idle();
		// Children are numbered from the first visible position, so the child index is pos minus
		// getFirstVisiblePosition().
		return list.getChildAt(pos - list.getFirstVisiblePosition());
	}

	static JsonObject record(StandInServer s, long nid) {
		// Looks up a record by its nid as a string; the result is null once the record is deleted,
		// which the delete check relies on.
		return s.find("records", "nid", String.valueOf(nid));
	}

	@Test
	public void teacherFeedPagesAndSwitchesClass() throws Exception {
		// ten more records to class 11, so the feed has a second page
		for (int i = 0; i < 10; i++) {
			// Each copy of record 5001 keeps its class and author. The nids run 5100..5109, and ct
			// falls from 1717000000, so 记录0 is the newest copy and 记录9 the oldest. Emptied zans
			// and comments keep the unread count unchanged.
			JsonObject r = record(server, 5001).deepCopy();
			r.addProperty("nid", 5100 + i);
			r.addProperty("ct", 1717000000 - i);
			r.addProperty("content", "记录" + i);
			r.add("zans", new com.google.gson.JsonArray());
			r.add("comments", new com.google.gson.JsonArray());
			server.list("records").add(r);
		}
		Activity feed = classMenu(AppTestSupport.loginAs("teacher", "teach123"), "成长记录");
		assertEquals(GrowupActivity.class, feed.getClass());
		ListView list = feedList(feed);
		// The first page shows eight records.
		waitFor(() -> shown(list).size() == 8);
		assertEquals("今天大一班在操场上玩老鹰捉小鸡，孩子们都很开心。", shown(list).get(0));
		assertEquals("大一班", ((TextView) feed.findViewById(R.id.tvTitle)).getText().toString());
		// the likes and comment of the parent on the teacher's record are unread
		waitFor(() -> "2".equals(((TextView) feed.findViewById(R.id.iv_new_msg_num)).getText().toString()));

		// pull down refreshes; then pull up: the "more" footer loads rows 8..15
		((KDPullDownListView) feed.findViewById(R.id.pull_list)).refresh();
		// The footer appears after the refresh, which shows that more pages exist.
		waitFor(() -> list.getFooterViewsCount() == 1);
		((View) ReflectionHelpers.getField(feed.findViewById(R.id.pull_list), "mFooter")).performClick();
		// There are 13 records in all: the 10 added plus three already in the class. The first
		// page held 8, so the footer brings the remaining 5.
		waitFor(() -> shown(list).size() == 13);
		// 记录9 has the smallest ct, so it comes last.
		assertEquals("记录9", shown(list).get(12));

		// choosing the other class in the title's drop-down shows that class's records
		waitFor(() -> ReflectionHelpers.getField(feed, "mClassList") != null);
		feed.findViewById(R.id.tvTitle).performClick();
		// The drop-down opened by the title tap is the latest popup window.
		ListView classes = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.lv_drop_list);
		int other = -1;
		for (int i = 0; i < classes.getAdapter().getCount(); i++) {
			// Keeps the index of the entry named 小二班, scanning every entry.
			other = "小二班".equals(((net.calririo.entities.AddressBookGroupEntity) classes.getAdapter().getItem(i)).getCname()) ? i : other;
		}
		classes.performItemClick(null, other, other);
		// The list must become exactly the other class's single record, which shows that the first
		// class's records were replaced rather than added to.
		waitFor(() -> shown(list).equals(java.util.Arrays.asList("小二班的手工课：折纸小船。")));
		assertEquals("小二班", ((TextView) feed.findViewById(R.id.tvTitle)).getText().toString());
	}

	@Test
	public void parentLikesCommentsAndDeletesFromHomeFeed() throws Exception {
		// Parents reach the feed from the growth tab's button, not from the class menu.
		Activity home = AppTestSupport.tab(AppTestSupport.loginAs("parent", "parent123"), R.id.nav_growup);
		home.findViewById(R.id.btn_grow_up_record).performClick();
		Activity feed = AppTestSupport.nextScreen();
		ListView list = feedList(feed);
		// the child's class record, the child's own record and the parent's own one; not the other class's
		waitFor(() -> shown(list).size() == 3);
		assertFalse(shown(list).contains("小二班的手工课：折纸小船。"));

		// like
		row(list, "李小宝今天学会了一首新儿歌。").findViewById(R.id.iv_like_o).performClick();
		// The like is stored as one zan entry, under uid 2001 in the next check.
		waitFor(() -> record(server, 5002).getAsJsonArray("zans").size() == 1);
		assertEquals(2001, record(server, 5002).getAsJsonArray("zans").get(0).getAsJsonObject().get("uid").getAsInt());
		// The like count also changes in the local entity, so the row updates without reloading
		// the feed.
		waitFor(() -> ((GrowthRecordEntity) list.getAdapter().getItem(shown(list).indexOf("李小宝今天学会了一首新儿歌。"))).getZnum() == 1);

		// delete the parent's own record
		row(list, "周末带宝宝去了动物园。").findViewById(R.id.iv_option).performClick();
		// Deleting goes through a confirmation dialog; the positive button confirms it.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The wait needs both the server delete and the removal of the row from the list.
		waitFor(() -> record(server, 5004) == null && !shown(list).contains("周末带宝宝去了动物园。"));
		// a record of someone else offers no delete
		assertEquals(View.GONE, row(list, "李小宝今天学会了一首新儿歌。").findViewById(R.id.iv_option).getVisibility());

		// comment
		row(list, "李小宝今天学会了一首新儿歌。").findViewById(R.id.iv_comment).performClick();
		((EditText) feed.findViewById(R.id.et_textmessage)).setText("宝宝回家也在唱");
		// The comment goes to the record whose comment icon was tapped.
		feed.findViewById(R.id.btn_send).performClick();
		waitFor(() -> record(server, 5002).getAsJsonArray("comments").size() == 1);
		assertEquals("宝宝回家也在唱", record(server, 5002).getAsJsonArray("comments").get(0).getAsJsonObject().get("content").getAsString());
	}

	@Test
	public void newMessagesListOpensRecordDetailWhereLikeAndCommentShowAtOnce() throws Exception {
		// Builds a text of 12 repeats of an 11-character phrase, 132 characters in all, to exceed
		// the detail screen's limit.
		StringBuilder longText = new StringBuilder();
		for (int i = 0; i < 12; i++) {
			longText.append("孩子们在操场上做游戏。");
		}
		// The text is changed before login, so the feed and the detail load it.
		record(server, 5001).addProperty("content", longText.toString());
		Activity feed = classMenu(AppTestSupport.loginAs("teacher", "teach123"), "成长记录");
		// The tip becomes visible once the unread count has arrived.
		waitFor(() -> feed.findViewById(R.id.rl_new_msg_tips).getVisibility() == View.VISIBLE);
		feed.findViewById(R.id.rl_new_msg_tips).performClick();
		Activity messages = AppTestSupport.nextScreen();
		ListView list = (ListView) messages.findViewById(R.id.new_message_list);
		waitFor(() -> list.getAdapter().getCount() == 2);
		// reading the list reads the messages
		assertEquals(2, server.state.getAsJsonObject("growthSeen").get("1001").getAsInt());

		// Opens the first new message, which leads to the record's detail.
		list.performItemClick(null, 0, 0);
		Activity detail = AppTestSupport.nextScreen();
		assertEquals(CommentDetailActivity.class, detail.getClass());
		TextView text = (TextView) detail.findViewById(R.id.tv_info_content);
		// The 132-character text is cut to 70 characters on the detail screen.
		waitFor(() -> text.getText().length() == 70);
		// long text opens the whole text
		text.performClick();
		Activity whole = AppTestSupport.next(detail);
		assertEquals(CommentTextDetailActivity.class, whole.getClass());

		// The line starts with the single name of the earlier like. After the teacher likes, the
		// names are joined with a comma and the server holds two zans.
		TextView likes = (TextView) detail.findViewById(R.id.txt_like_a);
		assertEquals("李妈妈", likes.getText().toString());
		detail.findViewById(R.id.like_layout).performClick();
		waitFor(() -> "李妈妈,王老师".equals(likes.getText().toString()));
		assertEquals(2, record(server, 5001).getAsJsonArray("zans").size());

		ListView comments = (ListView) detail.findViewById(R.id.lv_comments);
		// Opens the comment input on the detail screen.
		detail.findViewById(R.id.comments_layout).performClick();
		EditText input = (EditText) detail.findViewById(R.id.et_textmessage);
		// an empty comment is not sent
		input.setText("   ");
		// A text of spaces only is dropped. If it were sent, the counts below would be 3 instead
		// of 2.
		detail.findViewById(R.id.btn_send).performClick();
		input.setText("欢迎家长多分享");
		detail.findViewById(R.id.btn_send).performClick();
		// Two entries: the comment already on the record plus the new one.
		waitFor(() -> comments.getAdapter().getCount() == 2);
		assertEquals(2, record(server, 5001).getAsJsonArray("comments").size());
		assertEquals("欢迎家长多分享", record(server, 5001).getAsJsonArray("comments").get(1).getAsJsonObject().get("content").getAsString());
	}

	@Test
	public void parentReadsTeacherCommentsFromClassTab() throws Exception {
		Activity comments = classMenu(AppTestSupport.loginAs("parent", "parent123"), "老师评语");
		assertEquals(TeacherCommentActivity.class, comments.getClass());
		// The PullToRefreshListView's refreshable view holds the adapter, wrapped with its header
		// and footer views.
		ListView list = ((com.handmark.pulltorefresh.library.PullToRefreshListView) comments.findViewById(R.id.comment_list)).getRefreshableView();
		// Waits for at least one real item beyond the header and footer views.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount());
		// The first real item sits right after the header views.
		net.calririo.entities.CommentData.QueryBean c = (net.calririo.entities.CommentData.QueryBean) list.getAdapter().getItem(list.getHeaderViewsCount());
		assertEquals("李小宝这周进步很大，能自己穿衣服了。", c.getContent());
		// Opening the list marks the teacher comment as read on the server.
		assertTrue(server.list("teacherComments").get(0).getAsJsonObject().get("read").getAsBoolean());
	}

	@Test
	public void parentTimelineShowsChildsRecordsFromMyTab() throws Exception {
		Activity my = AppTestSupport.tab(AppTestSupport.loginAs("parent", "parent123"), R.id.nav_me);
		ListView menu = (ListView) my.findViewById(R.id.appList);
		waitFor(() -> menu.getAdapter() != null && menu.getAdapter().getCount() > 5);
		for (int i = 0; i < menu.getAdapter().getCount() - 1; i++) {
			// getName is called by reflection; any item whose name matches is clicked, and the
			// scan runs to the end.
			if ("宝宝时光轴".equals(ReflectionHelpers.callInstanceMethod(menu.getAdapter().getItem(i), "getName"))) {
				menu.performItemClick(null, i, i);
			}
		}
		Activity timeline = AppTestSupport.nextScreen();
		assertEquals(ParentBabyTimeLineActivity.class, timeline.getClass());
		ListView list = feedList(timeline);
		// The timeline shows the same three records as the parent's feed and again leaves out the
		// other class's record.
		waitFor(() -> shown(list).size() == 3);
		assertFalse(shown(list).contains("小二班的手工课：折纸小船。"));
	}
}
