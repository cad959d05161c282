/*
 * Logs in as the parent or the teacher and opens growth pages from the tab menus, a record
 * author's head, the contact list or the new-message tips, checking each page against the server's
 * stored users and records. menu taps a titled entry in either tab, reading titles through getName
 * or getTitle by reflection since the two tabs hold different item types. rowAt lays a list out so
 * a row's views exist to be tapped. Timeline and personal-page lists carry a header row, so record
 * k of the shown list is row k + 1. The feed-list helpers come from GrowthRecordsTest and
 * ContactsTest.
 */
package net.calririo.student;

import static net.calririo.student.AppTestSupport.waitFor;
import static net.calririo.student.GrowthRecordsTest.classMenu;
import static net.calririo.student.GrowthRecordsTest.feedList;
import static net.calririo.student.GrowthRecordsTest.row;
import static net.calririo.student.GrowthRecordsTest.shown;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

import net.calririo.entities.ReceivedEntity;
import net.calririo.entities.StudentInfoEntity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import standin.StandInServer;

/** Growth pages: profiles and timelines from records, backgrounds, sharing, sent records, readers. */
@RunWith(RobolectricTestRunner.class)
public class GrowthPagesTest {

	private StandInServer server;

	@Before
	public void setUp() throws Exception {
		server = AppTestSupport.startServer();
		// Each test starts with external storage reported as mounted.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	@After
	public void tearDown() {
		AppTestSupport.stopServer(server);
	}

	/** Taps the menu entry with this title in a tab's list (Kindergarten or My) and returns the screen. */
	private static Activity menu(Activity main, int tab, String title) throws Exception {
		ListView list = (ListView) AppTestSupport.tab(main, tab).findViewById(R.id.appList);
		// More than three entries means the menu has loaded; a null adapter counts as not loaded.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 3);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object item = list.getAdapter().getItem(i);
			for (String getter : new String[] { "getName", "getTitle" }) {
				try {
					// callInstanceMethod throws when the item has no such getter; that is caught
					// below and the other getter is tried.
					if (item != null && title.equals(ReflectionHelpers.callInstanceMethod(item, getter))) {
						list.performItemClick(list, i, i);
						return AppTestSupport.nextScreen();
					}
				} catch (RuntimeException noSuchGetter) {
					// the other item type
				}
			}
		}
		throw new AssertionError("no menu " + title);
	}

	/** The laid-out row at this position. */
	private static View rowAt(ListView list, int pos) {
		// The selection brings the position into view; measuring and laying out at 480 by 4000
		// then creates the rows, and idling runs what layout posted.
		list.setSelection(pos);
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 4000);
		shadowOf(Looper.getMainLooper()).idle();
		// The child index is the position less the first visible one, so position 3 with first
		// visible 2 is child 1; getChildAt gives null when no row was laid out there.
		return list.getChildAt(pos - list.getFirstVisiblePosition());
	}

	private static void clickText(View v, String text) {
		// Taps every TextView whose text equals this exactly, walking the whole tree; it does not
		// stop at the first match.
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
			v.performClick();
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				clickText(((ViewGroup) v).getChildAt(i), text);
			}
		}
	}

	/** Waits for the condition while the main looper's clock runs (screens that load after a delay). */
	private static void settle(java.util.concurrent.Callable<Boolean> condition) throws Exception {
		waitFor(() -> {
			// Each poll moves the clock 100 ms so that delayed loads become due.
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
			return condition.call();
		});
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private Activity parentTimeline() throws Exception {
		Activity timeline = menu(AppTestSupport.loginAs("parent", "parent123"), R.id.nav_me, "宝宝时光轴");
		// Three records in the parent's timeline mark it as loaded.
		waitFor(() -> shown(feedList(timeline)).size() == 3);
		return timeline;
	}

	@Test
	public void teacherOpensRecordAuthorsFamilyAndTheChildsTimeline() throws Exception {
		Activity feed = classMenu(AppTestSupport.loginAs("teacher", "teach123"), "成长记录");
		// The iv_head of the row showing this record opens its author's family page.
		row(feedList(feed), "周末带宝宝去了动物园。").findViewById(R.id.iv_head).performClick();
		Activity family = AppTestSupport.nextScreen();
		assertEquals(FamilyInfoActivity.class, family.getClass());
		waitFor(() -> "李妈妈".equals(text(family, R.id.tv_name)));
		assertEquals(family.getString(R.string.family_mother), text(family, R.id.tv_type));
		// the mother's own phone; the family has no father's account, so no other parent is listed
		assertEquals("13900000002", text(family, R.id.tv_phone));
		assertEquals(0, ((ListView) family.findViewById(R.id.lv_parentinfo)).getAdapter().getCount());
		ListView babies = (ListView) family.findViewById(R.id.lv_babyinfo);
		assertEquals("李小宝", ((StudentInfoEntity) babies.getAdapter().getItem(0)).getName());

		// The child's row opens the timeline for that child.
		babies.performItemClick(babies, 0, 0);
		Activity timeline = AppTestSupport.nextScreen();
		assertEquals(BabyTimeLineActivity.class, timeline.getClass());
		assertEquals("李小宝", text(timeline, R.id.tvTitle));
		// the family's records the teacher sees, under the child's head
		waitFor(() -> shown(feedList(timeline)).equals(Arrays.asList("周末带宝宝去了动物园。")));
		// Row 0 is the header with the child's name; records start at row 1.
		assertEquals("李小宝", ((TextView) rowAt(feedList(timeline), 0).findViewById(R.id.tv_baby_name)).getText().toString());
	}

	@Test
	public void parentChangesTimelineBackgroundWithGalleryPicture() throws Exception {
		Activity timeline = parentTimeline();
		// The header's baby head opens a dialog with the picture choices.
		rowAt(feedList(timeline), 0).findViewById(R.id.iv_baby_head).performClick();
		clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), timeline.getString(R.string.select_picture));
		// The gallery is started for a result; the same request is reused when answering.
		Intent pick = shadowOf(timeline).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		// the gallery writes the cropped picture where it was asked to
		File cropped = new File(((Uri) pick.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		// A 32 by 32 blue JPEG; the result then carries an empty intent, so only the file at the
		// output path holds the picture.
		cropped.getParentFile().mkdirs();
		Bitmap picture = Bitmap.createBitmap(32, 32, Bitmap.Config.ARGB_8888);
		picture.eraseColor(Color.BLUE);
		try (FileOutputStream out = new FileOutputStream(cropped)) {
			picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		shadowOf(timeline).receiveResult(pick, Activity.RESULT_OK, new Intent());

		// Waits until the user owning the stored token has a background on the server.
		waitFor(() -> server.userOf(timeline.getSharedPreferences("abaobao", Context.MODE_PRIVATE).getString("token", ""))
				.has("background"));
		String url = server.find("users", "userid", "2001").get("background").getAsString();
		// The URL's part from img/ is the key of the uploaded bytes, which must not be empty.
		assertEquals(true, server.stored.get(url.substring(url.indexOf("img/"))).length > 0);
	}

	@Test
	public void parentSharesTimelineRecordByCopiedLinkButNotToMissingApp() throws Exception {
		Activity timeline = parentTimeline();
		ListView list = feedList(timeline);
		// The shown index plus 1 for the header row; iv_option opens the share popup.
		rowAt(list, 1 + shown(list).indexOf("今天大一班在操场上玩老鹰捉小鸡，孩子们都很开心。")).findViewById(R.id.iv_option).performClick();
		GridView targets = (GridView) waitForPopup().findViewById(R.id.gv_share);
		// WeChat is not installed here
		targets.performItemClick(null, 0, 0);
		assertEquals(timeline.getString(R.string.weChat_client), ShadowToast.getTextOfLatestToast());

		// a record without pictures
		rowAt(list, 1 + shown(list).indexOf("周末带宝宝去了动物园。")).findViewById(R.id.iv_option).performClick();
		targets = (GridView) waitForPopup().findViewById(R.id.gv_share);
		// Target 4 copies a link: share_desc, then address, then the record's page URL, here for
		// record 5004.
		targets.performItemClick(null, 4, 4);
		ClipboardManager clip = (ClipboardManager) timeline.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals(timeline.getString(R.string.share_desc) + timeline.getString(R.string.address) + StandInServer.url("h5/growth/5004"),
				clip.getPrimaryClip().getItemAt(0).getText().toString());
	}

	@Test
	public void parentsTimelineVoiceBarPlaysItsOwnRecord() throws Exception {
		// the voice record also has a picture, so its row shows the voice bar beside it
		com.google.gson.JsonArray pics = new com.google.gson.JsonArray();
		// Gives record 5002 a picture in the server state before the parent logs in.
		pics.add("img/r5002.png");
		GrowthRecordsTest.record(server, 5002).add("pics", pics);
		Activity timeline = parentTimeline();
		ListView list = feedList(timeline);
		// Same header offset: the voice record's row, found by its text.
		View voice = rowAt(list, 1 + shown(list).indexOf("李小宝今天学会了一首新儿歌。")).findViewById(R.id.record_play_layout);
		assertEquals(View.VISIBLE, voice.getVisibility());
		voice.performClick();
		// its clip is not in the voice cache yet
		assertEquals(timeline.getString(R.string.downloading_speech), ShadowToast.getTextOfLatestToast());
	}

	private static View waitForPopup() throws Exception {
		// Waits for the latest popup to exist and show, then returns its content view.
		waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null
				&& shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
		View v = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		return v;
	}

	@Test
	public void teacherSeesOwnSentRecordsFromContactProfileAndPersonalPage() throws Exception {
		Activity main = AppTestSupport.loginAs("teacher", "teach123");
		Activity address = ContactsTest.openGardenMenu(main, "班级通讯录");
		ListView contacts = (ListView) address.findViewById(R.id.list);
		// The class address book holds four contacts.
		waitFor(() -> contacts.getAdapter() != null && contacts.getAdapter().getCount() == 4);
		for (int i = 0; i < 4; i++) {
			// Checks all four and taps 王老师; the loop does not stop at the match.
			if ("王老师".equals(((net.calririo.entities.AddressBookEntity) contacts.getAdapter().getItem(i)).getName())) {
				contacts.performItemClick(contacts, i, i);
			}
		}
		Activity profile = AppTestSupport.nextScreen();
		assertEquals(TeacherInfoActivity.class, profile.getClass());
		// A teacher's profile offers the sent-records entry.
		assertEquals(View.VISIBLE, profile.findViewById(R.id.tv_growup).getVisibility());
		waitFor(() -> "王老师".equals(text(profile, R.id.tv_name)));
		profile.findViewById(R.id.tv_growup).performClick();
		Activity sent = AppTestSupport.nextScreen();
		assertEquals(GrowupTeacherSentActivity.class, sent.getClass());
		ListView sentList = (ListView) sent.findViewById(R.id.lv_growup);
		// The sent records load after a delay, so the clock has to run; the third is the 小二班
		// record.
		settle(() -> shown(sentList).size() == 3);
		assertEquals("小二班的手工课：折纸小船。", shown(sentList).get(2));

		// the personal page of the My tab: the teacher's head, then the records
		Activity personal = menu(main, R.id.nav_me, "个人主页");
		assertEquals(PersonalInfoActivity.class, personal.getClass());
		// The same three records follow the teacher's header row.
		settle(() -> shown(feedList(personal)).size() == 3);
		assertEquals("王老师", ((TextView) rowAt(feedList(personal), 0).findViewById(R.id.tv_teacher_name)).getText().toString());
	}

	@Test
	public void parentsOwnPersonalPageShowsTheFamily() throws Exception {
		// a server that offers parents the personal page too
		server.state.getAsJsonObject("menus").getAsJsonObject("my").getAsJsonArray("parent").add("个人主页");
		// The added entry makes the parent's My tab offer 个人主页.
		Activity personal = menu(AppTestSupport.loginAs("parent", "parent123"), R.id.nav_me, "个人主页");
		waitFor(() -> "李妈妈".equals(text(personal, R.id.tv_name)));
		// The parent's own page shows both the parent and the baby labels.
		assertEquals(View.VISIBLE, personal.findViewById(R.id.tv_parent_label).getVisibility());
		assertEquals(View.VISIBLE, personal.findViewById(R.id.tv_baby_label).getVisibility());
	}

	@Test
	public void teacherOpensClassGrowthOfOneClass() throws Exception {
		Activity classes = menu(AppTestSupport.loginAs("teacher", "teach123"), R.id.nav_kindergarten, "班级成长");
		assertEquals(GrowupClassActivity.class, classes.getClass());
		ListView list = (ListView) classes.findViewById(R.id.lv_class_data);
		// Three rows: 全部班级, then the classes.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
		assertEquals("全部班级", ((net.calririo.entities.AddressBookGroupEntity) list.getAdapter().getItem(0)).getCname());
		// Position 2, the second class, opens a feed titled 小二班 with only that class's record.
		list.performItemClick(list, 2, 2);
		Activity feed = AppTestSupport.nextScreen();
		assertEquals("小二班", text(feed, R.id.tvTitle));
		waitFor(() -> shown(feedList(feed)).equals(Arrays.asList("小二班的手工课：折纸小船。")));
	}

	@Test
	public void recordsReadersAreThoseWhoListedIt() throws Exception {
		// the parent's home feed lists the teacher's class record
		Activity home = AppTestSupport.tab(AppTestSupport.loginAs("parent", "parent123"), R.id.nav_growup);
		home.findViewById(R.id.btn_grow_up_record).performClick();
		Activity parentFeed = AppTestSupport.nextScreen();
		waitFor(() -> shown(feedList(parentFeed)).size() == 3);
		// Clears the stored token before the teacher logs in on the same app.
		parentFeed.getSharedPreferences("abaobao", 0).edit().remove("token").commit();

		// the teacher opens the record from the new likes and comments and asks who has read it
		Activity feed = classMenu(AppTestSupport.loginAs("teacher", "teach123"), "成长记录");
		// The tips bar shows once there are new likes or comments.
		waitFor(() -> feed.findViewById(R.id.rl_new_msg_tips).getVisibility() == View.VISIBLE);
		feed.findViewById(R.id.rl_new_msg_tips).performClick();
		Activity messages = AppTestSupport.nextScreen();
		AdapterView<?> news = (AdapterView<?>) messages.findViewById(R.id.new_message_list);
		// Two new messages; the first opens the record's detail.
		waitFor(() -> news.getAdapter() != null && news.getAdapter().getCount() == 2);
		news.performItemClick(null, 0, 0);
		Activity detail = AppTestSupport.nextScreen();
		// The detail has loaded once its content text is not empty.
		waitFor(() -> text(detail, R.id.tv_info_content).length() > 0);
		detail.findViewById(R.id.ll_receiver).performClick();
		Activity readers = AppTestSupport.nextScreen();
		// Its receiver bar opens the readers page.
		assertEquals(GrowupReceivedActivity.class, readers.getClass());
		GridView grid = (GridView) readers.findViewById(R.id.receivedlist);
		// the parent, not the author and not the parent of the other class
		waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 1);
		assertEquals("李妈妈", ((ReceivedEntity) grid.getAdapter().getItem(0)).getSname());
	}
}
