package net.calririo.student;

import static net.calririo.student.AppTestSupport.loginAs;
import static net.calririo.student.AppTestSupport.nextScreen;
import static net.calririo.student.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import net.calririo.entities.AlbumInfoEntity;
import net.calririo.entities.ClassAlbumEntity;
import net.calririo.entities.ClassData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;

/** Class and school albums: listing and picking a class, creating one, its photos, the viewer. */
@RunWith(RobolectricTestRunner.class)
public class AlbumsTest {

	private StandInServer server;

	@Before
	public void setUp() throws Exception {
		server = AppTestSupport.startServer();
	}

	@After
	public void tearDown() {
		server.stop();
	}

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
		drag(albums.findViewById(R.id.ptr_listview), 100, 500);
		waitFor(() -> names(albums).equals(list("运动会", "春游")));

		// the class list screen: "all classes" asks for the albums of all the teacher's classes
		albums.findViewById(R.id.ivTopTriangle).performClick();
		Intent pick = shadowOf(albums).getNextStartedActivity();
		Activity select = Robolectric.buildActivity(SelectClassActivity.class, pick).setup().get();
		ListView classes = (ListView) select.findViewById(R.id.lv_class);
		waitFor(() -> classes.getAdapter() != null && classes.getAdapter().getCount() == 3);
		classes.performItemClick(null, 0, 0);
		shadowOf(albums).receiveResult(pick, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
		waitFor(() -> names(albums).equals(list("运动会", "手工课", "春游")));
		assertEquals("全部班级", ((TextView) albums.findViewById(R.id.tvTitle)).getText().toString());
	}

	@Test
	public void pullingUpLoadsTheNextPageUntilAShortOne() throws Exception {
		for (int i = 1; i <= 17; i++) {
			addAlbum("11", "相册" + i, String.format("2029-01-%02d", i));
		}
		Activity albums = openAlbums("parent", "parent123");
		waitFor(() -> names(albums).size() == 16);
		assertEquals("相册17", names(albums).get(0));
		assertEquals(View.GONE, albums.findViewById(R.id.btn_createAlbum).getVisibility());

		PullToRefreshListView ptr = (PullToRefreshListView) albums.findViewById(R.id.ptr_listview);
		pullUp(ptr);
		waitFor(() -> names(albums).size() == 18);
		assertEquals("春游", names(albums).get(17));
		// the short page ended paging: pulling up again asks for nothing
		pullUp(ptr);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(18, names(albums).size());
	}

	@Test
	public void teacherCreatesAnAlbumOnceItHasANameAndAClass() throws Exception {
		Activity albums = openAlbums("teacher", "teach123");
		waitFor(() -> names(albums).equals(list("春游")));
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

	/** From the app's start: logs in, opens the Class tab and taps its "班级相册" item. */
	private static Activity openAlbums(String account, String password) throws Exception {
		Activity main = loginAs(account, password);
		Activity cls = AppTestSupport.tab(main, R.id.nav_interact);
		ListView menu = (ListView) cls.findViewById(R.id.appList);
		waitFor(() -> menu.getAdapter().getCount() > 1);
		for (int i = 0; i < menu.getAdapter().getCount(); i++) {
			if ("班级相册".equals(((ClassData.QueryBean.MsgBean.AppBean) menu.getAdapter().getItem(i)).getTitle())) {
				menu.performItemClick(null, i, i);
				return nextScreen();
			}
		}
		throw new AssertionError("no album menu");
	}

	private void addAlbum(String cid, String name, String udate) {
		JsonObject a = new JsonObject();
		a.addProperty("id", String.valueOf(server.nextId("albumId")));
		a.addProperty("name", name);
		a.addProperty("cid", cid);
		a.addProperty("uid", 1001);
		a.addProperty("cdate", udate);
		a.addProperty("udate", udate);
		a.add("photos", new JsonArray());
		server.list("albums").add(a);
	}

	/** Taps the album screen's title and the class of that name in the list that drops down. */
	private static void pickInPopup(Activity albums, String cname) {
		albums.findViewById(R.id.tvTitle).performClick();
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
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, fromY, 0));
		for (int i = 1; i <= 4; i++) {
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, 50, fromY + (toY - fromY) * i / 4, 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 50, toY, 0));
	}

	/** Scrolls the list to its end and pulls up. */
	private static void pullUp(PullToRefreshListView ptr) {
		ListView lv = ptr.getRefreshableView();
		lv.setSelection(lv.getCount() - 1);
		shadowOf(Looper.getMainLooper()).idle();
		drag(ptr, 500, 100);
	}

	private static List<String> names(Activity albums) {
		AdapterView<?> lv = ((PullToRefreshListView) albums.findViewById(R.id.ptr_listview)).getRefreshableView();
		List<String> out = new ArrayList<String>();
		for (int i = 0; lv.getAdapter() != null && i < lv.getAdapter().getCount(); i++) {
			Object o = lv.getAdapter().getItem(i);
			if (o instanceof AlbumInfoEntity) {
				out.add(((AlbumInfoEntity) o).name);
			}
		}
		return out;
	}

	private static List<String> list(String... s) {
		return java.util.Arrays.asList(s);
	}
}
