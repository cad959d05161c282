/*
 * Runs the class and school album screens under Robolectric against a fresh StandInServer per
 * test, covering listing albums, switching classes, paging, creating and renaming albums,
 * uploading, deleting and sharing photos, and the photo viewer. Each test opens the album list
 * from the Class tab with openAlbums, then drives the list, the album's photo grid and the viewer
 * by taps, drags and swipes. Results are read from the adapters (names, photoIds) and from the
 * server's lists. Gallery pictures come from real PNG files registered in MediaStoreProvider, an
 * in-memory media store that stands in for the device's. The app's database is held in static
 * fields, so tearDown drops them, and every test must run after a tearDown to get a clean one.
 */
package net.calririo.student;

import static net.calririo.student.AppTestSupport.loginAs;
import static net.calririo.student.AppTestSupport.nextScreen;
import static net.calririo.student.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import net.calririo.db.DBAdapter;
import net.calririo.entities.AlbumInfoEntity;
import net.calririo.entities.ClassAlbumEntity;
import net.calririo.entities.ClassData;
import net.calririo.entities.PhotoInfoEntity;
import net.calririo.utils.FileManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import standin.StandInServer;

/** Class and school albums: listing and picking a class, creating one, its photos, the viewer. */
@RunWith(RobolectricTestRunner.class)
public class AlbumsTest {

	private StandInServer server;

	@Before
	public void setUp() throws Exception {
		// Each test gets its own server and its own seeded albums.
		server = AppTestSupport.startServer();
	}

	@After
	public void tearDown() throws Exception {
		// lets requests still on their way (the Class tab refreshes its menu twice) end on this stand-in
		long end = System.currentTimeMillis() + 1000;
		waitFor(() -> System.currentTimeMillis() > end);
		server.stop();
		// the app keeps its database open in static fields: the next test starts with its own
		DBAdapter.db = null;
		ReflectionHelpers.setStaticField(DBAdapter.class, "dbHelper", null);
	}

	/**
	 * A teacher sees one class's albums, switches class from the drop-down, and on returning gets
	 * the cached list until pulling down to refresh. The class screen's first entry then loads the
	 * albums of every class together.
	 */
	@Test
	public void teacherSeesClassAlbumsPicksClassesAndKeepsEachClassCached() throws Exception {
		Activity albums = openAlbums("teacher", "teach123");
		waitFor(() -> names(albums).equals(list("春游")));

		pickInPopup(albums, "小二班");
		waitFor(() -> names(albums).equals(list("手工课")));
		assertEquals("小二班", ((TextView) albums.findViewById(R.id.tvTitle)).getText().toString());

		// back to the first class: shown from the cache, until pulled down
		addAlbum("11", "运动会", "2030-01-01");
		pickInPopup(albums, "大一班");
		assertEquals(list("春游"), names(albums));
		// A downward drag from y 100 to 500 is the pull-to-refresh gesture.
		drag(albums.findViewById(R.id.ptr_listview), 100, 500);
		waitFor(() -> names(albums).equals(list("运动会", "春游")));

		// the class list screen: "all classes" asks for the albums of all the teacher's classes
		albums.findViewById(R.id.ivTopTriangle).performClick();
		Intent pick = shadowOf(albums).getNextStartedActivity();
		Activity select = Robolectric.buildActivity(SelectClassActivity.class, pick).setup().get();
		ListView classes = (ListView) select.findViewById(R.id.lv_class);
		// The teacher's two classes plus the all-classes entry make three rows.
		waitFor(() -> classes.getAdapter() != null && classes.getAdapter().getCount() == 3);
		classes.performItemClick(null, 0, 0);
		// The class screen's result is handed back to the album screen by hand, because
		// Robolectric does not deliver it.
		shadowOf(albums).receiveResult(pick, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
		waitFor(() -> names(albums).equals(list("运动会", "手工课", "春游")));
		assertEquals("全部班级", ((TextView) albums.findViewById(R.id.tvTitle)).getText().toString());
	}

	/**
	 * With 17 added albums plus the seeded one there are 18. The first page shows 16, newest
	 * first, and pulling up adds the remaining 2. That page is shorter than 16, so paging stops
	 * and a further pull requests nothing.
	 */
	@Test
	public void pullingUpLoadsTheNextPageUntilAShortOne() throws Exception {
		for (int i = 1; i <= 17; i++) {
			// Dates 2029-01-01 to 2029-01-17 give a known order; for example, i = 7 formats as
			// 2029-01-07.
			addAlbum("11", "相册" + i, String.format("2029-01-%02d", i));
		}
		Activity albums = openAlbums("parent", "parent123");
		waitFor(() -> names(albums).size() == 16);
		assertEquals("相册17", names(albums).get(0));
		// Parents cannot create albums, so the button is hidden for them.
		assertEquals(View.GONE, albums.findViewById(R.id.btn_createAlbum).getVisibility());

		PullToRefreshListView ptr = (PullToRefreshListView) albums.findViewById(R.id.ptr_listview);
		pullUp(ptr);
		waitFor(() -> names(albums).size() == 18);
		assertEquals("春游", names(albums).get(17));
		// the short page ended paging: pulling up again asks for nothing
		pullUp(ptr);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// An unchanged count after idling shows that no third page was asked for.
		assertEquals(18, names(albums).size());
	}

	/**
	 * The complete button is enabled only while the album has both a non-empty name and a chosen
	 * class. The new album is saved under that class's id, and its photo screen opens while the
	 * list gains it at the top.
	 */
	@Test
	public void teacherCreatesAnAlbumOnceItHasANameAndAClass() throws Exception {
		Activity albums = openAlbums("teacher", "teach123");
		waitFor(() -> names(albums).equals(list("春游")));
		// Choosing all classes first makes the list show both classes' albums, two in total.
		pickInPopup(albums, "全部班级");
		waitFor(() -> names(albums).size() == 2);
		albums.findViewById(R.id.btn_createAlbum).performClick();
		Activity create = AppTestSupport.next(albums);
		View complete = create.findViewById(R.id.btn_complete);
		EditText name = (EditText) create.findViewById(R.id.et_albumname);

		name.setText("毕业照");
		assertFalse(complete.isEnabled());
		// the class row: the first tap loads the classes, the next one shows them
		create.findViewById(R.id.rl_albumclass).performClick();
		ListView classes = (ListView) create.findViewById(R.id.listview);
		waitFor(() -> classes.getAdapter() != null && classes.getAdapter().getCount() == 2);
		create.findViewById(R.id.rl_albumclass).performClick();
		// Row 1 of the class list is the class saved as cid 12 below.
		classes.performItemClick(null, 1, 1);
		assertTrue(complete.isEnabled());
		name.setText("");
		assertFalse(complete.isEnabled());
		name.setText("毕业照");
		complete.performClick();

		Activity timeline = AppTestSupport.next(create);
		JsonObject made = server.find("albums", "name", "毕业照");
		assertEquals("12", made.get("cid").getAsString());
		assertEquals("毕业照", ((TextView) timeline.findViewById(R.id.tvTitle)).getText().toString());
		waitFor(() -> names(albums).equals(list("毕业照", "手工课", "春游")));
	}

	/**
	 * A picked gallery photo appears in the grid at once with an empty id. The upload service then
	 * sends it, and the id is filled from the server's new photo while the file on the device
	 * stays.
	 */
	@Test
	public void teacherUploadsPhotosPickedFromTheGallery() throws Exception {
		File picture = galleryPicture("DCIM/Camera/IMG_0001.png");
		Activity albums = openAlbums("teacher", "teach123");
		waitFor(() -> names(albums).equals(list("春游")));
		Activity timeline = openAlbum(albums, "春游");
		waitFor(() -> photoIds(timeline).equals(list("6002", "6001")));

		pickFromGallery(timeline);

		// shown at once, then uploaded by the service and added to the album
		assertEquals(3, photoIds(timeline).size());
		// The placeholder at the top has an empty id until the upload returns the server's id.
		waitFor(() -> !photoIds(timeline).get(0).isEmpty());
		JsonArray photos = server.find("albums", "id", "5001").getAsJsonArray("photos");
		// The server appends new photos, so after the two seeded ones the upload is at index 2.
		JsonObject added = photos.get(2).getAsJsonObject();
		assertEquals(photoIds(timeline).get(0), added.get("id").getAsString());
		// Removing the scheme and host leaves the key under which the server stored the uploaded
		// bytes.
		String stored = added.get("url").getAsString().replaceFirst("^http://[^/]+/", "");
		assertTrue(server.stored.get(stored).length > 0);
		assertTrue(picture.exists());
	}

	/**
	 * Renames the album from the edit menu, batch-deletes its newest photo, then deletes the
	 * album. Once the photo screen is destroyed, the album list shows its empty state.
	 */
	@Test
	public void teacherRenamesTheAlbumDeletesPhotosAndThenTheAlbum() throws Exception {
		Activity albums = openAlbums("teacher", "teach123");
		waitFor(() -> names(albums).equals(list("春游")));
		// nextController keeps the photo screen's controller so its lifecycle can be ended at the
		// end of the test.
		ActivityController<?> opened = nextController(albums, () -> openAlbumTap(albums, "春游"));
		Activity timeline = opened.get();
		GridView grid = ((PullToRefreshGridView) timeline.findViewById(R.id.pull_to_refresh_gridview)).getRefreshableView();
		// The grid's child views exist only after layout and loading, so two children mean both
		// photos are drawn and tappable.
		waitFor(() -> grid.getChildCount() == 2);

		timeline.findViewById(R.id.tvEdit).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.tvModifyAlbumName).performClick();
		((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.et_input)).setText("春游记");
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
		waitFor(() -> "春游记".equals(((TextView) timeline.findViewById(R.id.tvTitle)).getText().toString()));
		assertEquals("春游记", server.find("albums", "id", "5001").get("name").getAsString());

		// batch mode: pick the newest photo and delete it
		timeline.findViewById(R.id.tvEdit).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.tvBatchOperate).performClick();
		// In batch mode a tap selects a photo instead of opening it; position 0 is the newest
		// photo.
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		timeline.findViewById(R.id.iv_delete_photo).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
		waitFor(() -> photoIds(timeline).equals(list("6001")));
		assertEquals(1, server.find("albums", "id", "5001").getAsJsonArray("photos").size());

		timeline.findViewById(R.id.tvEdit).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.tvDeleteAlbum).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
		waitFor(() -> timeline.isFinishing());
		assertEquals(null, server.find("albums", "id", "5001"));
		// Ending the photo screen's lifecycle is what lets the album list react to the deletion;
		// until then it keeps the old album.
		opened.pause().stop().destroy();
		waitFor(() -> albums.findViewById(R.id.tv_nodata).getVisibility() == View.VISIBLE && names(albums).isEmpty());
	}

	/**
	 * If the album is removed on the server before an upload, the new photo is shown at first and
	 * then dropped from the grid when the upload fails, leaving the two seeded photos.
	 */
	@Test
	public void aPhotoWhoseAlbumIsGoneMeanwhileLeavesTheGrid() throws Exception {
		galleryPicture("DCIM/Camera/IMG_0002.png");
		Activity albums = openAlbums("teacher", "teach123");
		waitFor(() -> names(albums).equals(list("春游")));
		Activity timeline = openAlbum(albums, "春游");
		waitFor(() -> photoIds(timeline).size() == 2);
		// The album is removed straight from the server's list, behind the app's back.
		server.list("albums").remove(server.find("albums", "id", "5001"));

		pickFromGallery(timeline);
		assertEquals(3, photoIds(timeline).size());
		waitFor(() -> photoIds(timeline).equals(list("6002", "6001")));
	}

	/**
	 * A parent selects both photos in the grid and shares them as one growth record, with the
	 * photo URLs in grid order and the parent's child as recipient.
	 */
	@Test
	public void parentSendsPhotosPickedInTheAlbumToTheGrowthRecord() throws Exception {
		Activity albums = openAlbums("parent", "parent123");
		waitFor(() -> names(albums).equals(list("春游")));
		Activity timeline = openAlbum(albums, "春游");
		GridView grid = ((PullToRefreshGridView) timeline.findViewById(R.id.pull_to_refresh_gridview)).getRefreshableView();
		waitFor(() -> grid.getChildCount() == 2);
		// Parents cannot add photos, so the camera button is hidden.
		assertEquals(View.GONE, timeline.findViewById(R.id.iv_takephoto).getVisibility());

		timeline.findViewById(R.id.tvEdit).performClick();
		// For a parent the edit action enters selection without a menu dialog, so the following
		// taps select photos.
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		grid.performItemClick(grid.getChildAt(1), 1, 1);
		timeline.findViewById(R.id.iv_share).performClick();
		((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.et_input)).setText("春游");
		// The number of seeded records is noted so the new record is found at that index.
		int seeded = server.list("records").size();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
		waitFor(() -> server.list("records").size() == seeded + 1);
		JsonObject record = server.list("records").get(seeded).getAsJsonObject();
		assertEquals("[\"" + StandInServer.url("img/album6002.png") + "\",\"" + StandInServer.url("img/album6001.png") + "\"]",
				record.get("pics").toString());
		// sent to the parent's child, so it shows in the child's feed
		assertEquals("[3001]", record.get("children").toString());
	}

	/**
	 * In the viewer a parent pages to the second photo, saves it to the download folder once it is
	 * in the disc cache, and shares it as a growth record under the parent's uid.
	 */
	@Test
	public void parentSwipesSavesAndSendsAPhotoToTheGrowthRecord() throws Exception {
		Activity albums = openAlbums("parent", "parent123");
		waitFor(() -> names(albums).equals(list("春游")));
		Activity timeline = openAlbum(albums, "春游");
		GridView grid = ((PullToRefreshGridView) timeline.findViewById(R.id.pull_to_refresh_gridview)).getRefreshableView();
		waitFor(() -> grid.getChildCount() == 2);
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		Activity viewer = AppTestSupport.next(timeline);
		TextView count = (TextView) viewer.findViewById(R.id.tv_count);
		assertEquals("1/2", count.getText().toString());
		// Only teachers may delete photos in the viewer.
		assertEquals(View.GONE, viewer.findViewById(R.id.ivDelete).getVisibility());

		swipeLeft(viewer.findViewById(R.id.viewpager));
		waitFor(() -> "2/2".equals(count.getText().toString()));

		String url = StandInServer.url("img/album6001.png");
		// Saving copies the image from ImageLoader's disc cache, so the file must be cached before
		// the save is tapped.
		waitFor(() -> ImageLoader.getInstance().getDiscCache().get(url).exists());
		viewer.findViewById(R.id.iv_save).performClick();
		File saved = new File(FileManager.SDPATH_IMAGE_DOWNLOAD, "album6001.png");
		assertTrue(saved.length() > 0);

		viewer.findViewById(R.id.iv_share).performClick();
		((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.et_input)).setText("春游真开心");
		int seeded = server.list("records").size();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
		waitFor(() -> server.list("records").size() == seeded + 1);
		JsonObject record = server.list("records").get(seeded).getAsJsonObject();
		assertEquals("春游真开心", record.get("content").getAsString());
		assertEquals(url, record.getAsJsonArray("pics").get(0).getAsString());
		assertEquals(2001, record.get("uid").getAsInt());
	}

	/**
	 * Deleting the second photo in the viewer leaves "1/1" and one photo on the server. Closing
	 * the viewer must give the photo screen the shorter list.
	 */
	@Test
	public void teacherDeletesAPhotoInTheViewerAndTheAlbumGetsTheShorterList() throws Exception {
		Activity albums = openAlbums("teacher", "teach123");
		waitFor(() -> names(albums).equals(list("春游")));
		Activity timeline = openAlbum(albums, "春游");
		GridView grid = ((PullToRefreshGridView) timeline.findViewById(R.id.pull_to_refresh_gridview)).getRefreshableView();
		waitFor(() -> grid.getChildCount() == 2);
		ActivityController<?> opened = nextController(timeline, () -> grid.performItemClick(grid.getChildAt(1), 1, 1));
		Activity viewer = opened.get();
		assertEquals("2/2", ((TextView) viewer.findViewById(R.id.tv_count)).getText().toString());

		viewer.findViewById(R.id.ivDelete).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> "1/1".equals(((TextView) viewer.findViewById(R.id.tv_count)).getText().toString()));
		assertEquals("6002", server.find("albums", "id", "5001").getAsJsonArray("photos").get(0)
				.getAsJsonObject().get("id").getAsString());

		// The photo screen updates its grid from what the viewer hands back when it ends, so the
		// viewer's lifecycle is run to destroy first.
		opened.pause().stop().destroy();
		assertEquals(list("6002"), photoIds(timeline));
	}

	/** From the app's start: logs in, opens the Class tab and taps its "班级相册" item. */
	private static Activity openAlbums(String account, String password) throws Exception {
		Activity main = loginAs(account, password);
		Activity cls = AppTestSupport.tab(main, R.id.nav_interact);
		ListView menu = (ListView) cls.findViewById(R.id.appList);
		// The Class tab's menu arrives from the server; more than one item means it has loaded.
		waitFor(() -> menu.getAdapter().getCount() > 1);
		for (int i = 0; i < menu.getAdapter().getCount(); i++) {
			// Every item of this adapter is cast to AppBean and matched by its title.
			if ("班级相册".equals(((ClassData.QueryBean.MsgBean.AppBean) menu.getAdapter().getItem(i)).getTitle())) {
				menu.performItemClick(null, i, i);
				return nextScreen();
			}
		}
		throw new AssertionError("no album menu");
	}

	private void addAlbum(String cid, String name, String udate) {
		JsonObject a = new JsonObject();
		// The id comes from the server's own counter, so it cannot clash with seeded albums.
		a.addProperty("id", String.valueOf(server.nextId("albumId")));
		a.addProperty("name", name);
		a.addProperty("cid", cid);
		// cdate and udate get the same value; the list orders albums by that date.
		a.addProperty("uid", 1001);
		a.addProperty("cdate", udate);
		a.addProperty("udate", udate);
		a.add("photos", new JsonArray());
		server.list("albums").add(a);
	}

	/** Taps the album screen's title and the class of that name in the list that drops down. */
	private static void pickInPopup(Activity albums, String cname) throws Exception {
		TextView title = (TextView) albums.findViewById(R.id.tvTitle);
		// The title shows the default album caption until the classes load, so it is awaited to
		// change before it is tapped.
		waitFor(() -> !albums.getString(R.string.my_classphoto).equals(title.getText().toString()));
		title.performClick();
		// The drop-down is a PopupWindow, found through the application shadow rather than the
		// activity's views.
		ListView classes = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
				.getContentView().findViewById(R.id.lv_drop_list);
		for (int i = 0; i < classes.getCount(); i++) {
			if (cname.equals(((ClassAlbumEntity) classes.getAdapter().getItem(i)).cname)) {
				classes.performItemClick(null, i, i);
				return;
			}
		}
		throw new AssertionError("no class " + cname);
	}

	/** A finger drag on the view from one height to another. */
	static void drag(View v, float fromY, float toY) {
		// All events share one down time, as a single gesture requires.
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, fromY, 0));
		for (int i = 1; i <= 4; i++) {
			// Four moves split the drag evenly; for example, from 100 to 500 they land at 200,
			// 300, 400 and 500.
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, 50, fromY + (toY - fromY) * i / 4, 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 50, toY, 0));
	}

	/** Scrolls the list to its last album (the footer below it can't be selected) and pulls up. */
	private static void pullUp(PullToRefreshListView ptr) {
		ListView lv = ptr.getRefreshableView();
		// getCount includes headers and footers, so subtracting the footers and one more selects
		// the last album row.
		lv.setSelection(lv.getCount() - lv.getFooterViewsCount() - 1);
		shadowOf(Looper.getMainLooper()).idle();
		// An upward drag from 500 to 100 at the bottom of the list triggers loading the next page.
		drag(ptr, 500, 100);
	}

	private static void openAlbumTap(Activity albums, String name) {
		ListView lv = ((PullToRefreshListView) albums.findViewById(R.id.ptr_listview)).getRefreshableView();
		int i = names(albums).indexOf(name);
		// The list's header rows shift positions, so the header count is added to the album's
		// index.
		lv.performItemClick(null, i + lv.getHeaderViewsCount(), i);
	}

	/** Does the tap, then starts the screen it opened, keeping its controller to close it later. */
	private static ActivityController<?> nextController(Activity from, Runnable tap) throws Exception {
		tap.run();
		Intent next = shadowOf(from).getNextStartedActivity();
		// The activity class is loaded by name from the started intent and set up with that
		// intent.
		return Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
				.setup();
	}

	/** A finger swipe from right to left across the view. */
	private static void swipeLeft(View v) {
		long t = SystemClock.uptimeMillis();
		// The swipe runs from 10 pixels inside the right edge to 10 from the left. With a width of
		// 480, the moves step 57.5 pixels each over eight moves.
		int w = v.getWidth();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, w - 10, 100, 0));
		for (int i = 1; i <= 8; i++) {
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, w - 10 - (w - 20) * i / 8f, 100, 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 90, MotionEvent.ACTION_UP, 10, 100, 0));
		// Idling a second lets the pager settle on the next page and update its counter.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	/** Taps the album of that name in the album list and returns its photo screen. */
	private static Activity openAlbum(Activity albums, String name) throws Exception {
		openAlbumTap(albums, name);
		return AppTestSupport.next(albums);
	}

	private static List<String> photoIds(Activity timeline) {
		GridView grid = ((PullToRefreshGridView) timeline.findViewById(R.id.pull_to_refresh_gridview)).getRefreshableView();
		List<String> out = new ArrayList<String>();
		// A grid without an adapter yields an empty list instead of failing.
		for (int i = 0; grid.getAdapter() != null && i < grid.getAdapter().getCount(); i++) {
			out.add(((PhotoInfoEntity) grid.getAdapter().getItem(i)).id);
		}
		return out;
	}

	/** Taps the camera button, "from the gallery", the first folder and its picture, and confirms. */
	private static void pickFromGallery(Activity timeline) throws Exception {
		timeline.findViewById(R.id.iv_takephoto).performClick();
		// The option with id tvTakePicture opens the app's own gallery screen,
		// CustomAlbumActivity, as used below.
		ShadowDialog.getLatestDialog().findViewById(R.id.tvTakePicture).performClick();
		Intent pick = shadowOf(timeline).getNextStartedActivity();
		ActivityController<CustomAlbumActivity> gallery = Robolectric.buildActivity(CustomAlbumActivity.class, pick).setup();
		ListView folders = (ListView) gallery.get().findViewById(R.id.album_listview);
		// The gallery screen groups pictures by folder; the single picture created by
		// galleryPicture gives exactly one folder.
		waitFor(() -> folders.getAdapter().getCount() == 1);
		folders.performItemClick(null, 0, 0);
		GridView grid = (GridView) gallery.get().findViewById(R.id.album_gridview);
		waitFor(() -> grid.getChildCount() == 1);
		// The picture is selected through its image view, then the select button returns the
		// choice.
		grid.getChildAt(0).findViewById(R.id.iv_album_image).performClick();
		gallery.get().findViewById(R.id.btn_album_select).performClick();
		waitFor(() -> gallery.get().isFinishing());
		// The gallery's result is delivered back to the photo screen by hand.
		shadowOf(timeline).receiveResult(pick, Activity.RESULT_OK, shadowOf(gallery.get()).getResultIntent());
	}

	/** A picture on the device, in the media store as the camera would leave it. */
	static File galleryPicture(String path) throws Exception {
		// The gallery reads external storage only when it is reported mounted.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File f = new File(Environment.getExternalStorageDirectory(), path);
		f.getParentFile().mkdirs();
		BufferedImage img = new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB);
		img.setRGB(1, 1, 0xFF0000);
		ImageIO.write(img, "png", f);
		// Registers the in-memory media store under the "media" authority so the app's queries for
		// images reach it.
		Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
		ContentValues v = new ContentValues();
		v.put(MediaStore.Images.Media.DATA, f.getAbsolutePath());
		v.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
		// Adds a row with the file path and MIME type, the way the media scanner would record a
		// camera picture.
		RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, v);
		return f;
	}

	/** The host's part: the device's media store, its images and its videos in a table each. */
	public static class MediaStoreProvider extends ContentProvider {
		private SQLiteDatabase db;

		@Override
		public boolean onCreate() {
			// create(null) gives an in-memory database, so the store lasts only as long as this
			// provider.
			db = SQLiteDatabase.create(null);
			db.execSQL("CREATE TABLE images (_id INTEGER PRIMARY KEY, _data TEXT, title TEXT, mime_type TEXT,"
					+ " _size INTEGER, orientation INTEGER)");
			// A video table exists too, so any query on video URIs returns an empty result rather
			// than an error.
			db.execSQL("CREATE TABLE video (_id INTEGER PRIMARY KEY, _data TEXT, title TEXT, duration INTEGER, mini_thumb_magic INTEGER)");
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			return db.query(uri.getPathSegments().get(1), projection, selection, args, null, null, sort);
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			// The returned URI carries the new row's id, as the media store's own inserts do.
			return ContentUris.withAppendedId(uri, db.insert(uri.getPathSegments().get(1), null, values));
		}

		@Override
		public String getType(Uri uri) {
			// No MIME types are reported for these URIs.
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			// Deletes and updates change nothing and report 0 rows.
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	private static List<String> names(Activity albums) {
		AdapterView<?> lv = ((PullToRefreshListView) albums.findViewById(R.id.ptr_listview)).getRefreshableView();
		List<String> out = new ArrayList<String>();
		for (int i = 0; lv.getAdapter() != null && i < lv.getAdapter().getCount(); i++) {
			Object o = lv.getAdapter().getItem(i);
			// Only album entries are counted; other adapter items are skipped.
			if (o instanceof AlbumInfoEntity) {
				out.add(((AlbumInfoEntity) o).name);
			}
		}
		return out;
	}

	private static List<String> list(String... s) {
		// Arrays.asList gives a fixed-size list, which is enough for the equals comparisons these
		// tests make.
		return java.util.Arrays.asList(s);
	}
}
