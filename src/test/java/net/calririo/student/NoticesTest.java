package net.calririo.student;

import static net.calririo.student.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.test.platform.app.InstrumentationRegistry;

import net.calririo.entities.NotifyList;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.content.Intent;
import android.media.MediaPlayer;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import net.calririo.utils.FileManager;

import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;
import android.widget.TextView;
import android.view.MotionEvent;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.StandInServer;

/** Notices: the list, attachments, receipts and writing one. */
@RunWith(RobolectricTestRunner.class)
public class NoticesTest {

	/**
	 * A new server per test, so notices added, stuck or revoked here do not reach other tests.
	 */
	private StandInServer server;

	@Before
	public void setUp() throws Exception {
		server = AppTestSupport.startServer();
	}

	@After
	public void tearDown() {
		AppTestSupport.stopServer(server);
		// mDBCount is static, so it outlives the test; resetting it to 0 keeps the next test from
		// starting with this test's count.
		ReflectionHelpers.setStaticField(net.calririo.db.DBAdapter.class, "mDBCount", 0);
	}

	@Test
	public void listPagesReloadsSticksRevokesAndShowsReceipt() throws Exception {
		// Eleven copies of the first notice, with nids "801" through "8011" ("80" + 11). ct falls
		// from 1717000000, so 通知1 is the newest copy and 通知11 the oldest. Each copy goes to the
		// whole school and has no pictures.
		for (int i = 1; i <= 11; i++) { // the teacher's earlier notices to the whole school
			JsonObject n = server.list("notices").get(0).getAsJsonObject().deepCopy();
			n.addProperty("nid", "80" + i);
			n.addProperty("content", "通知" + i);
			n.addProperty("ct", 1717000000 - i);
			n.addProperty("school", true);
			n.add("pics", new JsonArray());
			server.list("notices").add(n);
		}
		Activity parentList = openNotices("parent", "parent123");
		ListView lv = (ListView) parentList.findViewById(android.R.id.list);
		// One page holds 10 notices.
		settle(() -> rows(lv) == 10);
		assertEquals("明天请给孩子带一件外套，户外活动。", text(lv, 0, R.id.tv_text));
		assertEquals("通知1", text(lv, 1, R.id.tv_text));
		// Pulling up at the end loads the second page. The list then holds the 15 notices: the 11
		// added plus 4 already there.
		pull(parentList, false);
		settle(() -> rows(lv) == 15);
		assertEquals("通知11", text(lv, 11, R.id.tv_text));
		// Pulling down reloads, and the list falls back to the first page of 10.
		pull(parentList, true);
		settle(() -> rows(lv) == 10);
		// A parent's rows keep the receipt link invisible.
		assertEquals(View.INVISIBLE, row(lv, 0).findViewById(R.id.tv_receipt).getVisibility());

		// The stored token is removed before the teacher logs in on the same app.
		parentList.getSharedPreferences("abaobao", 0).edit().remove("token").commit();
		Activity list = openNotices("teacher", "teach123");
		ListView tlv = (ListView) list.findViewById(android.R.id.list);
		settle(() -> rows(tlv) == 10);
		// Sticking 通知1 moves it to the top and sets istop to 1 on the server.
		contextMenu(list, tlv, 1, R.id.stick); // 通知1 goes on top
		settle(() -> "通知1".equals(text(tlv, 0, R.id.tv_text)));
		assertEquals(1, server.find("notices", "nid", "801").get("istop").getAsInt());
		assertEquals(View.VISIBLE, row(tlv, 0).findViewById(R.id.iv_top).getVisibility());
		// Cancelling the stick returns it to its place below the first notice and sets istop to 0.
		contextMenu(list, tlv, 0, R.id.cancel_stick);
		settle(() -> "通知1".equals(text(tlv, 1, R.id.tv_text)));
		assertEquals(0, server.find("notices", "nid", "801").get("istop").getAsInt());

		row(tlv, 1).findViewById(R.id.tv_receipt).performClick(); // read by the parent, not by the other parents
		Activity receipt = AppTestSupport.nextScreen();
		assertEquals("李妈妈", ((TextView) receipt.findViewById(R.id.tv_read)).getText().toString());
		// The names of the parents who have not read it are joined with ", ".
		assertEquals("琳, 赵叔叔, 张爸爸", ((TextView) receipt.findViewById(R.id.tv_unread)).getText().toString());

		// Revoking removes the notice from the list and deletes it from the server.
		contextMenu(list, tlv, 1, R.id.revocation);
		settle(() -> !"通知1".equals(text(tlv, 1, R.id.tv_text)));
		assertNull(server.find("notices", "nid", "801"));
	}

	@Test
	public void attachmentsOpenAsTextOfficeVoiceAndPhotos() throws Exception {
		Activity list = openNotices("parent", "parent123");
		ListView lv = (ListView) list.findViewById(android.R.id.list);
		// The parent sees the four notices already on the server.
		settle(() -> rows(lv) == 4);

		row(lv, 1).findViewById(R.id.tv_adjunct).performClick(); // 作息表.txt
		Activity text = AppTestSupport.next(list);
		TextView content = (TextView) text.findViewById(R.id.read_text_content);
		// The text is loaded asynchronously, so the wait lasts until it has arrived. The check
		// below compares it with the f_text stored for notice 9002.
		settle(() -> content.getText().toString().startsWith("7:30"));
		assertEquals(server.find("notices", "nid", "9002").get("f_text").getAsString(), content.getText().toString());

		row(lv, 3).findViewById(R.id.tv_adjunct).performClick(); // 报名表.doc
		Activity office = AppTestSupport.next(list);
		// The office file is downloaded under its own name into SDPATH_DOWNLOAD. Then it is handed
		// to another app through an ACTION_VIEW intent on the file's Uri.
		File doc = new File(FileManager.SDPATH_DOWNLOAD, "报名表.doc");
		// Waits until the office screen has started the viewing activity.
		settle(() -> shadowOf(office).peekNextStartedActivity() != null);
		Intent view = shadowOf(office).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(android.net.Uri.fromFile(doc), view.getData());
		assertEquals("亲子活动报名表：姓名、班级、人数", new String(Files.readAllBytes(doc.toPath()), StandardCharsets.UTF_8));

		String song = StandInServer.url("download/notice/9003.mp3"); // the host's part: what the player finds
		// The player will see a duration of 5015 ms and no preparation delay.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(song), new ShadowMediaPlayer.MediaInfo(5015, 0));
		row(lv, 2).findViewById(R.id.tv_adjunct).performClick(); // 儿歌.mp3
		Activity player = AppTestSupport.next(list);
		// 5015 ms is shown as 00:00:05; the leftover milliseconds are dropped.
		assertEquals("00:00:05", ((TextView) player.findViewById(R.id.time_all)).getText().toString());
		SeekBar bar = (SeekBar) player.findViewById(R.id.play_seek_bar);
		long t = android.os.SystemClock.uptimeMillis();
		// The tap point lies 60% of the way along the track, between the paddings.
		float x = bar.getPaddingLeft() + (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight()) * 0.6f;
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 5, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, x, 5, 0));
		// The MediaPlayer is reached through the screen's mPlayer field, read by reflection.
		MediaPlayer mp = ((net.calririo.commcode.Player) ReflectionHelpers.getField(player, "mPlayer")).mediaPlayer;
		settle(() -> mp.getCurrentPosition() >= 3009); // 60% of 5015 ms
		// The upper bound leaves about 190 ms for playback after the seek to 3009, which covers a
		// step or two of settle.
		assertTrue(mp.getCurrentPosition() < 3200);
		assertTrue(mp.isPlaying());
		settle(() -> !mp.isPlaying()); // plays to its end
		// After playback ends, the button shows the play image again.
		assertEquals(R.drawable.btn_mp3_play, shadowOf(((ImageView) player.findViewById(R.id.btn_play)).getDrawable()).getCreatedFromResId());

		ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED); // the host's part: storage mounted
		// Taps the first picture of the first notice, which opens the photo viewer.
		row(lv, 0).findViewById(R.id.iv_0).performClick();
		Activity photos = AppTestSupport.next(list);
		ImageView photo = (ImageView) photos.findViewById(R.id.gesture_image);
		// The wait ends once a decoded bitmap has replaced the portrait placeholder.
		settle(() -> photo.getDrawable() instanceof android.graphics.drawable.BitmapDrawable
				&& shadowOf(photo.getDrawable()).getCreatedFromResId() != R.drawable.portrait);
		photos.findViewById(R.id.iv_viewpager_save).performClick();
		File saved = new File(FileManager.SDPATH_IMAGE_DOWNLOAD, "notice9001.png");
		// Saving must write exactly the bytes the server serves for the picture.
		assertTrue(Arrays.equals(servedPicture("img/notice9001.png"), Files.readAllBytes(saved.toPath())));
	}

	@Test
	public void teacherWritesNoticeWithPhotoForAClassAndItsParentsSeeIt() throws Exception {
		// The photo is registered before the writer opens, so the picker's query finds it.
		File photo = galleryPhoto();
		Activity write = openMenu(AppTestSupport.tab(AppTestSupport.loginAs("teacher", "teach123"), R.id.nav_kindergarten), "发布通知");
		GridView roles = (GridView) write.findViewById(R.id.sendpersonListGridView);
		// The roles must be in the adapter and also laid out as children, since getChildAt(2)
		// reads the third one.
		settle(() -> roles.getAdapter().getCount() == 3 && roles.getChildCount() == 3);
		CheckBox small2 = (CheckBox) roles.getChildAt(2).findViewById(R.id.cb_write_role);
		assertEquals("小二班", small2.getText().toString());
		small2.performClick();
		((EditText) write.findViewById(R.id.sendComent)).setText("周五下午开家长会");

		GridView pics = (GridView) write.findViewById(R.id.writeGridView); // the "add" cell opens the picker
		// Position 0 of the picture grid is the add cell.
		pics.performItemClick(pics.getChildAt(0), 0, 0);
		// The picker opens as the latest popup window; its photo entry opens the gallery.
		PopupWindow picker = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		picker.getContentView().findViewById(R.id.item_popupwindows_Photo).performClick();
		Activity gallery = AppTestSupport.next(write);
		GridView photos = (GridView) gallery.findViewById(R.id.local_photo_grid);
		// Selects the first gallery photo and confirms it.
		photos.performItemClick(null, 0, 0);
		gallery.findViewById(R.id.local_photo_done).performClick();
		// Restarting the writer stands for coming back from the gallery. The grid then has 2
		// cells: the chosen photo and the add cell.
		InstrumentationRegistry.getInstrumentation().callActivityOnRestart(write);
		settle(() -> pics.getAdapter().getCount() == 2);

		// Sending opens the sent list.
		write.findViewById(R.id.t_writenotifysend).performClick();
		Activity sentList = AppTestSupport.next(write);
		ListView slv = (ListView) sentList.findViewById(android.R.id.list);
		// The teacher's list holds 5 notices: the 4 before and the new one.
		settle(() -> rows(slv) == 5);
		assertEquals("周五下午开家长会", text(slv, 0, R.id.tv_text));
		// The new notice is the last one the server stored.
		JsonObject sent = server.list("notices").get(server.list("notices").size() - 1).getAsJsonObject();
		assertEquals("周五下午开家长会", sent.get("content").getAsString());
		// classes holds just the one checked class, as a JSON array with one string.
		assertEquals("[\"12\"]", sent.get("classes").toString());
		String pic = sent.getAsJsonArray("pics").get(0).getAsString();
		// The uploaded bytes are stored on the server under the part of the picture path that
		// starts at "img/".
		assertTrue(Arrays.equals(Files.readAllBytes(photo.toPath()), server.stored.get(pic.substring(pic.indexOf("img/")))));

		sentList.getSharedPreferences("abaobao", 0).edit().remove("token").commit();
		Activity list = openNotices("parent2", "parent234"); // a parent of 小二班
		ListView lv = (ListView) list.findViewById(android.R.id.list);
		settle(() -> rows(lv) == 4);
		assertEquals("周五下午开家长会", text(lv, 0, R.id.tv_text));
		// The notice at row 0 is adapter item 1, since the header comes first; its pics field is
		// read by reflection.
		assertEquals(pic, ReflectionHelpers.<String[]>getField(((NotifyList) lv.getAdapter().getItem(1)), "pics")[0]);
	}

	@Test
	public void emptyNoticeNoRecipientAndSensitiveSmsAreRefused() throws Exception {
		Activity write = openMenu(AppTestSupport.tab(AppTestSupport.loginAs("teacher", "teach123"), R.id.nav_kindergarten), "发布通知");
		GridView roles = (GridView) write.findViewById(R.id.sendpersonListGridView);
		// the sensitive words come by a request of their own
		settle(() -> roles.getChildCount() == 3 && ReflectionHelpers.getField(write, "sensitiveWordMap") != null);
		EditText text = (EditText) write.findViewById(R.id.sendComent);
		View send = write.findViewById(R.id.t_writenotifysend);
		// The number of notices before the attempts; it must be the same afterwards.
		int notices = server.list("notices").size();

		send.performClick();
		// With no text, the first refusal is the empty-message toast.
		assertEquals(write.getString(R.string.message_not_null), ShadowToast.getTextOfLatestToast());
		text.setText("下周一开学");
		send.performClick();
		// With text but no recipient, the next refusal is the one about missing recipients.
		assertEquals(write.getString(R.string.isEmptyPerson), ShadowToast.getTextOfLatestToast());
		((CheckBox) roles.getChildAt(0).findViewById(R.id.cb_write_role)).performClick(); // 全园家长
		((CheckBox) write.findViewById(R.id.check_sms)).setChecked(true);
		// The text has two sensitive words and SMS is checked, so the send is refused with a toast
		// that names both words.
		text.setText("严禁赌博和暴力游戏");
		send.performClick();
		settle(() -> ShadowToast.getTextOfLatestToast().toString().contains("赌博"));
		assertTrue(ShadowToast.getTextOfLatestToast().toString().contains("暴力"));
		assertEquals(notices, server.list("notices").size());
		// After the refusal the send button is enabled again, so a corrected notice can still be
		// sent.
		assertTrue(send.isEnabled());
	}

	/** The host's part: one picture in the device's gallery (the media store), as the camera left it. */
	static File galleryPhoto() throws Exception {
		File f = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "DCIM/p1.png");
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), servedPicture("img/p1.png"));
		// A cursor with only the DATA column and one row, holding the file's path.
		final MatrixCursor images = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
		images.addRow(new Object[] { f.getAbsolutePath() });
		ContentProvider media = new ContentProvider() {
			public boolean onCreate() { return true; }
			// Every query gets the same cursor, whatever the Uri or selection.
			public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return images; }
			public String getType(Uri u) { return null; }
			public Uri insert(Uri u, ContentValues v) { return null; }
			public int delete(Uri u, String s, String[] a) { return 0; }
			public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
		};
		// Registered under MediaStore.AUTHORITY, so media-store queries reach this provider.
		ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, media);
		return f;
	}

	static byte[] servedPicture(String path) throws Exception {
		// Reads the whole response one byte at a time; the stream is closed when the try block
		// ends.
		try (java.io.InputStream in = new java.net.URL(StandInServer.url(path)).openStream()) {
			java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
			for (int b; (b = in.read()) >= 0;) {
				out.write(b);
			}
			return out.toByteArray();
		}
	}

	/** The notices shown (list rows less the pull header and footer). */
	static int rows(ListView lv) {
		// Assumes the adapter holds both the pull header and the footer; two fewer than the count
		// are notices.
		return lv.getAdapter().getCount() - 2;
	}

	static View row(ListView lv, int i) {
		// Notice i is at adapter position i + 1, after the header. A fresh view is built on each
		// call.
		return lv.getAdapter().getView(i + 1, null, lv);
	}

	static String text(ListView lv, int i, int id) {
		// An index past the last notice gives null instead of throwing, so settle conditions can
		// be polled while the list is still filling.
		return i < rows(lv) ? ((TextView) row(lv, i).findViewById(id)).getText().toString() : null;
	}

	/** Drags the list down (reload) or, scrolled to its end, up (next page). */
	static void pull(Activity a, boolean down) throws Exception {
		// R.id.lv is the pull container that receives the drag; android.R.id.list is the list
		// inside it.
		View plv = a.findViewById(R.id.lv);
		ListView lv = (ListView) a.findViewById(android.R.id.list);
		// Scrolls one list height per item, which is enough to reach the top or the end. A 100 ms
		// settle step runs between scrolls.
		for (int k = 0; k < lv.getCount(); k++) {
			lv.scrollListBy((down ? -1 : 1) * lv.getHeight());
			settle(() -> true);
		}
		// The drag starts in the middle and moves a third of the height: down to reload, up for
		// the next page. For a height of 900, it goes from 450 to 750 down or to 150 up.
		float y0 = plv.getHeight() / 2f, y1 = y0 + (down ? 1 : -1) * plv.getHeight() / 3f;
		long t = android.os.SystemClock.uptimeMillis();
		// Down, two moves and up, 10 ms apart, so the container sees a drag and not a tap.
		plv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y0, 0));
		plv.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 10, (y0 + y1) / 2, 0));
		plv.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 10, y1, 0));
		plv.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 10, y1, 0));
	}

	/** Long-presses a notice and taps the item of its context menu. */
	static void contextMenu(Activity a, ListView lv, int i, int itemId) throws Exception {
		// Selecting position i + 1, past the header, brings the row into the laid-out children.
		lv.setSelection(i + 1);
		settle(() -> true);
		// Children are numbered from the first visible position.
		lv.getChildAt(i + 1 - lv.getFirstVisiblePosition()).performLongClick();
		settle(() -> true);
		// The context menu shows as an AlertDialog whose list items are MenuItems.
		android.app.Dialog d = ShadowDialog.getLatestDialog();
		ListView items = ((android.app.AlertDialog) d).getListView();
		for (int k = 0; k < items.getAdapter().getCount(); k++) {
			android.view.MenuItem m = (android.view.MenuItem) items.getAdapter().getItem(k);
			if (m.getItemId() == itemId) {
				items.performItemClick(items.getChildAt(k), k, k);
				return;
			}
		}
		// Fails when the menu has no item with this id.
		throw new AssertionError("no such menu item");
	}

	/** From the start: logs in, taps the Class tab's "班级通知" and returns the notice list. */
	static Activity openNotices(String account, String password) throws Exception {
		// The class tab's menu leads to the notice list.
		return openMenu(AppTestSupport.tab(AppTestSupport.loginAs(account, password), R.id.nav_interact), "班级通知");
	}

	/** Taps the item of a tab's menu list (R.id.appList) with this title and returns the screen it opens. */
	static Activity openMenu(Activity tab, String title) throws Exception {
		AdapterView<?> menu = (AdapterView<?>) tab.findViewById(R.id.appList);
		// Waits until the menu has loaded more than three items.
		settle(() -> menu.getAdapter().getCount() > 3);
		for (int i = 0; i < menu.getAdapter().getCount(); i++) {
			Object item = menu.getAdapter().getItem(i);
			// Menu items expose their title through getTitle or getName; a missing getter gives
			// null, which matches no title.
			if (title.equals(text(item, "getTitle")) || title.equals(text(item, "getName"))) {
				menu.performItemClick(null, i, i);
				return AppTestSupport.nextScreen();
			}
		}
		throw new AssertionError("no menu item " + title);
	}

	/** Like waitFor, but lets the main looper's clock run on (delayed posts). */
	static void settle(java.util.concurrent.Callable<Boolean> condition) throws Exception {
		waitFor(() -> {
			// Each poll first advances the main looper's clock by 100 ms, so posts due within that
			// time run.
			org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
			return condition.call();
		});
	}

	static String text(Object item, String getter) {
		try {
			// Any failure, such as a missing getter, a return value that is not a String or an
			// exception in the call, yields null.
			return (String) item.getClass().getMethod(getter).invoke(item);
		} catch (Exception e) {
			return null;
		}
	}
}
