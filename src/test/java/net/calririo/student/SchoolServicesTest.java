package net.calririo.student;

import static net.calririo.student.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Calendar;
import java.util.concurrent.Callable;

import net.calririo.image.util.Bimp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

/** School services: cookbook, weekly plan, pick-up, leave, points, app center, special column, payment, snap-up. */
@RunWith(RobolectricTestRunner.class)
public class SchoolServicesTest {

	/**
	 * Started fresh for each test, so server-side changes such as stored leaves or point records
	 * do not carry into other tests.
	 */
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
	public void cookbookListsThisWeekAndStaffWriteTodaysMealsWithAPhoto() throws Exception {
		// A real PNG in the app's external files directory, so whatever opens the picked path
		// finds a decodable image.
		File photo = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "lunch.png");
		try (FileOutputStream out = new FileOutputStream(photo)) {
			Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// The picker's query on the image store returns exactly these paths, so grid position 0 is
		// this photo.
		Gallery.paths = new String[] { photo.getPath() };
		// Registering under MediaStore.AUTHORITY makes the app's image queries reach Gallery.
		Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);

		// the cookbook is written by staff above a class teacher (position 2 and up; 0 family, 1 teacher)
		server.find("users", "account", "teacher").addProperty("position", "2");
		// The position is raised before login, so the account data the app receives allows writing
		// the cookbook.
		Activity course = openMenu("teacher", "teach123", R.id.nav_kindergarten, "食谱").get();
		ListView list = ((PullToRefreshListView) course.findViewById(R.id.course_list)).getRefreshableView();
		settle(() -> rows(list) == 5);
		assertEquals("早餐：牛奶 鸡蛋；午餐：米饭 番茄炒蛋 青菜汤", text(list, 0, R.id.content_text));

		course.findViewById(R.id.ivwrite_course).performClick();
		ActivityController<? extends Activity> writeCtl = nextController();
		Activity write = writeCtl.get();
		// Sending with no dish is refused with a toast and starts no screen, which keeps
		// nextController free for the photo picker later.
		write.findViewById(R.id.send_course).performClick(); // nothing written yet
		assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());
		addDish(write, R.id.tv_course_big_stroke, R.id.big_stroke_edit, "红烧肉");
		addDish(write, R.id.tv_course_soup, R.id.soup_edit, "紫菜汤");

		AdapterView<?> grid = (AdapterView<?>) write.findViewById(R.id.write_course_GridView);
		// While no photo is picked, position 0 of the grid is the add cell; its popup offers
		// picking from the device's photos.
		grid.performItemClick(null, 0, 0); // the add cell
		latestPopup().getContentView().findViewById(R.id.item_popupwindows_Photo).performClick();
		ActivityController<? extends Activity> pickCtl = nextController();
		AdapterView<?> photos = (AdapterView<?>) pickCtl.get().findViewById(R.id.local_photo_grid);
		photos.performItemClick(null, 0, 0);
		pickCtl.get().findViewById(R.id.local_photo_done).performClick();
		// Cycling the write screen through stop and restart makes it pick up the photo chosen on
		// the picker screen: Bimp then holds one bitmap, and the grid shows that bitmap plus the
		// add cell, a count of 2.
		writeCtl.pause().stop().restart().resume();
		settle(() -> Bimp.bmp.size() == 1 && grid.getAdapter().getCount() == 2);

		write.findViewById(R.id.send_course).performClick();
		// Sending finishes the write screen and starts a fresh cookbook list, which must show the
		// new entry after its own load.
		Activity again = nextController().get();
		assertTrue(write.isFinishing());
		// Maps Calendar's Sunday-first numbering to Monday = 1 through Sunday = 7: Monday is 2, so
		// (2 + 5) % 7 + 1 = 1; Sunday is 1, so (1 + 5) % 7 + 1 = 7.
		int today = (Calendar.getInstance().get(Calendar.DAY_OF_WEEK) + 5) % 7 + 1;
		JsonObject day = server.find("cookbook", "weekday", String.valueOf(today));
		assertEquals("大荤：红烧肉；汤：紫菜汤", day.get("content").getAsString());
		String pic = day.getAsJsonArray("pics").get(0).getAsString();
		// The stored key is the picture address from its "img/" segment onward, so "x/img/a.png"
		// is looked up as "img/a.png"; this proves the photo was uploaded and not just named.
		assertTrue(server.stored.containsKey(pic.substring(pic.indexOf("/img/") + 1)));
		ListView list2 = ((PullToRefreshListView) again.findViewById(R.id.course_list)).getRefreshableView();
		settle(() -> rows(list2) > 0 && contains(list2, R.id.content_text, "大荤：红烧肉；汤：紫菜汤"));
		assertTrue(Bimp.drr.isEmpty());
	}

	@Test
	public void weeklyPlanPullUpPagesAndPullDownReloadsThePlan() throws Exception {
		Activity plan = openMenu("parent", "parent123", R.id.nav_kindergarten, "周计划").get();
		PullToRefreshListView plv = (PullToRefreshListView) plan.findViewById(R.id.schelude_list);
		ListView list = plv.getRefreshableView();
		settle(() -> rows(list) == 5);
		assertEquals("1.认识形状\n2.音乐：打节拍", text(list, 0, R.id.item_schedule_content));
		// A pull up at the list's end asks for the next page, which holds one more plan, taking
		// the rows from 5 to 6.
		pull(plv, false);
		settle(() -> rows(list) == 6);
		assertEquals("1.认识颜色\n2.户外游戏：丢手绢", text(list, 5, R.id.item_schedule_content));
		// The page after that is empty, and the screen reports it with a toast instead of adding
		// rows.
		pull(plv, false);
		toast("没有数据");
		// Pulling down at the top reloads from the first page, so the six rows drop back to the
		// first five.
		pull(plv, true);
		settle(() -> rows(list) == 5);
	}

	@Test
	public void pickupListsTheChildsCardTimesNewestFirst() throws Exception {
		Activity pickup = openMenu("parent", "parent123", R.id.nav_kindergarten, "接送").get();
		ListView list = ((PullToRefreshListView) pickup.findViewById(R.id.lv)).getRefreshableView();
		settle(() -> rows(list) == 2);
		// The expected text is formatted in the device's own time zone, so the check holds
		// wherever the test runs; kk gives hours 1 to 24, and row 0 must carry this stamp.
		assertEquals(android.text.format.DateFormat.format("yyyy年MM月dd日kk点mm分", 1717146000000L).toString(),
				((TextView) row(list, 0)).getText().toString());
	}

	@Test
	public void leaveIsAskedForCheckedFieldByFieldAndListed() throws Exception {
		ActivityController<? extends Activity> listCtl = openMenu("parent", "parent123", R.id.nav_kindergarten, "请假");
		ListView list = ((PullToRefreshListView) listCtl.get().findViewById(R.id.leave_list)).getRefreshableView();
		// The empty marker shows once the first load returns no leaves, before one is asked for.
		settle(() -> listCtl.get().findViewById(R.id.empty_relat).getVisibility() == View.VISIBLE);
		listCtl.get().findViewById(R.id.leave_image).performClick();
		Activity note = nextController().get();

		// Each press of submit is refused with a toast naming the first field still missing, first
		// the type and then the days; the request goes out only once every field is set.
		note.findViewById(R.id.my_leave_btn).performClick();
		toast(note.getString(R.string.please_input_type));
		note.findViewById(R.id.leave_type_relat).performClick();
		android.app.AlertDialog types = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
		// Position 1 in the type list, so the stored leave must carry leavetype 1.
		types.getListView().performItemClick(null, 1, 1); // 病假
		Calendar from = Calendar.getInstance();
		from.add(Calendar.DAY_OF_MONTH, 1);
		pickDate(note, R.id.leave_start_time_relat, from);
		note.findViewById(R.id.my_leave_btn).performClick();
		toast(note.getString(R.string.please_input_leave_days));
		((EditText) note.findViewById(R.id.leave_days)).setText("2");
		// The start is tomorrow and the end the day after, so the stored stamps must differ by
		// 86400, one day in seconds.
		from.add(Calendar.DAY_OF_MONTH, 1);
		pickDate(note, R.id.leave_end_time_relat, from);
		note.findViewById(R.id.my_leave_btn).performClick();

		settle(note::isFinishing);
		toast(note.getString(R.string.leave_success));
		JsonObject leave = server.list("leaves").get(0).getAsJsonObject();
		assertEquals(1, leave.get("leavetype").getAsInt());
		assertEquals(86400, leave.get("endtime").getAsLong() - leave.get("begintime").getAsLong());
		// Cycling the list screen reloads it, now showing the one leave with the typed days and a
		// pending status.
		listCtl.pause().stop().restart().resume();
		settle(() -> rows(list) == 1);
		assertEquals("2天", text(list, 0, R.id.item_leave_days));
		assertEquals("待确认", text(list, 0, R.id.tv_status));
	}

	@Test
	public void signInOncePerDayAddsTheScoreToTheHistory() throws Exception {
		Activity sign = openMenu("parent", "parent123", R.id.nav_me, "积分").get();
		ListView history = ((PullToRefreshListView) sign.findViewById(R.id.integral_detail_list)).getRefreshableView();
		// Opening the screen signs in at once: the history shows the new record above the one the
		// server already held, and the score shown is the 5 just earned.
		settle(() -> rows(history) == 2);
		toast("签到成功");
		assertEquals(sign.getString(R.string.my_integral) + 5, ((TextView) sign.findViewById(R.id.my_integral)).getText().toString());
		assertEquals("+5", text(history, 0, R.id.item_integral_num));
		assertEquals("完善资料", text(history, 1, R.id.item_integral_content));
		assertFalse(sign.findViewById(R.id.integral_sign_but).isClickable());
		assertEquals("https://www.baidu.com", shadowOf((WebView) sign.findViewById(R.id.integral_webview)).getLastLoadedUrl());

		sign.findViewById(R.id.iv_instructions).performClick();
		Activity rules = nextController().get();
		assertEquals(rules.getString(R.string.integral_rule_content),
				((TextView) rules.findViewById(R.id.integral_rule_text)).getText().toString());

		// Finishing the screen and starting a new one repeats the visit on the same day; the
		// server refuses it, adds no record, and the score shown is 0.
		sign.finish(); // the next visit the same day is refused
		Activity again = AppTestSupport.start(new Intent(sign, ReceiveIntegralActivity.class));
		toast("今天已经签到过了");
		assertEquals(2, server.list("pointRecords").size());
		assertEquals(again.getString(R.string.my_integral) + 0, ((TextView) again.findViewById(R.id.my_integral)).getText().toString());
	}

	@Test
	public void pointsListAndMallOpenFromMyTab() throws Exception {
		ActivityController<? extends Activity> points = openMenu("parent", "parent123", R.id.nav_me, "积分明细");
		// The empty marker appearing is what shows the first load has finished.
		settle(() -> points.get().findViewById(R.id.empty_relat).getVisibility() == View.VISIBLE);
		points.get().findViewById(R.id.integral_list_instructions).performClick();
		assertEquals(IntegralRuleDescriptionActivity.class, nextController().get().getClass());
		points.get().finish();

		// The mall entry is opened from the Me tab of a newly launched main screen, not from the
		// finished points screen.
		Activity mall = tapMenu(AppTestSupport.tab(AppTestSupport.launch(), R.id.nav_me), "积分商城").get();
		String url = shadowOf((WebView) mall.findViewById(R.id.integral_mall_webview)).getLastLoadedUrl();
		assertTrue(url, url.startsWith("https://mall.example/mobile?Token="));
		// The token after the first '=' must belong to the logged-in parent, which proves the mall
		// receives the current session.
		assertEquals("李妈妈", server.userOf(url.substring(url.indexOf('=') + 1)).get("name").getAsString());
	}

	@Test
	public void appCenterListsTheSchoolsApps() throws Exception {
		Activity apps = openMenu("parent", "parent123", R.id.nav_me, "应用中心").get();
		ListView list = (ListView) apps.findViewById(R.id.listview);
		// Three apps are served; the second is checked by building its row view directly from the
		// adapter.
		settle(() -> list.getAdapter().getCount() == 3);
		assertEquals("亲子故事", ((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.tv_app_name)).getText().toString());
	}

	@Test
	public void specialColumnLoadsTheNewsPageAndItsPayHandlerReportsUnpaid() throws Exception {
		Activity column = openMenu("parent", "parent123", R.id.nav_kindergarten, "园所新闻").get();
		WebView web = (WebView) column.findViewById(R.id.wv);
		String token = column.getSharedPreferences("abaobao", 0).getString("token", "");
		// The page address joins the web base, the news type and the session token read from the
		// app's preferences.
		assertEquals(StandInServer.url("h5") + "/activity/?type=2&Token=" + token, shadowOf(web).getLastLoadedUrl());
		assertEquals("园所新闻", ((TextView) column.findViewById(R.id.tvTitle)).getText().toString());

		// the page's pay button: window.abaobaoBridge.callHandler('testObjcCallback', 'pay', '1')
		Object bridge = shadowOf(web).getJavascriptInterface("abaobaoBridge");
		// The interface object's class need not be public, so the method is made accessible before
		// the reflective call that plays the page's script.
		java.lang.reflect.Method call = bridge.getClass().getMethod("callHandler", String.class, String.class, String.class);
		call.setAccessible(true);
		call.invoke(bridge, "testObjcCallback", "pay", "1");
		// The pay handler's result reaches the user as a toast, here the text "6001".
		toast("6001");
	}

	@Test
	public void onlinePayLoadsThePayHallHandsAFeeToAlipayAndOpensHelp() throws Exception {
		Activity pay = openMenu("parent", "parent123", R.id.nav_kindergarten, "缴费").get();
		WebView web = (WebView) pay.findViewById(R.id.webview);
		String token = pay.getSharedPreferences("abaobao", 0).getString("token", "");
		// The test waits for the exact token-bearing address instead of asserting at once, because
		// the pay hall loads only after the login data arrives.
		settle(() -> (StandInServer.url("h5/pay/?Token=") + token).equals(shadowOf(web).getLastLoadedUrl()));

		String fee = StandInServer.url("h5/pay/order?id=1"); // a fee tapped on the page
		// Calls the client hook directly, as a tap on a fee link inside the page would.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, fee);
		assertEquals(fee, shadowOf(web).getLastLoadedUrl());
		// Besides loading the fee page, the hook starts another activity whose data is an alipayqr
		// address carrying the URL-encoded fee address as its qrcode value.
		Intent alipay = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals("alipayqr://platformapi/startapp?saId=10000007&qrcode=" + java.net.URLEncoder.encode(fee, "UTF-8"),
				alipay.getDataString());

		pay.findViewById(R.id.btn_helper).performClick();
		Activity help = nextController().get();
		assertEquals(StandInServer.url("h5/pay/help"), shadowOf((WebView) help.findViewById(R.id.webview)).getLastLoadedUrl());
	}

	@Test
	public void snapUpOpensFromTheInteractListWhenTheSchoolHasIt() throws Exception {
		// Set before login so the interact list includes the snap-up entry; without it the loop
		// below never finds ITEM_SNAPUP and settle keeps waiting.
		server.state.getAsJsonObject("school").addProperty("is_indiana", 1);
		Activity interact = openMenu("teacher", "teach123", R.id.nav_kindergarten, "互动").get();
		ListView list = (ListView) interact.findViewById(R.id.list);
		// A one-element array lets the lambda record the index; -1 means not found yet, and the
		// last matching position wins.
		int[] at = { -1 };
		settle(() -> {
			for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
				if (list.getAdapter().getView(i, null, list).getId() == R.id.ITEM_SNAPUP) {
					at[0] = i;
				}
			}
			return at[0] >= 0;
		});
		// Passes the row's own view, whose id marks it as the snap-up entry, rather than null as
		// the menu taps do.
		list.performItemClick(list.getAdapter().getView(at[0], null, list), at[0], at[0]);
		Activity snap = nextController().get();
		String token = snap.getSharedPreferences("abaobao", 0).getString("token", "");
		assertEquals(StandInServer.url("h5") + "/snapup/?Token=" + token,
				shadowOf((WebView) snap.findViewById(R.id.wv)).getLastLoadedUrl());
	}

	// ---- helpers -----------------------------------------------------------------------------

	/** The device's photo store: the pictures it lists. */
	public static class Gallery extends ContentProvider {
		/**
		 * Every query lists these paths, one row each; the default is empty, so the store lists
		 * nothing until a test fills it.
		 */
		static String[] paths = {};

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// Only the DATA column is offered, whatever projection is asked for.
			MatrixCursor c = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
			for (String p : paths) {
				c.addRow(new Object[] { p });
			}
			return c;
		}

		@Override
		public String getType(Uri uri) {
			return "image/png";
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String s, String[] a) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues v, String s, String[] a) {
			return 0;
		}
	}

	/** From the app's start: logs in, shows a tab and taps its menu entry with that title. */
	private static ActivityController<? extends Activity> openMenu(String account, String password, int tab, String title)
			throws Exception {
		Activity main = AppTestSupport.loginAs(account, password);
		// the web pages' address, which a page reads once when it opens
		settle(() -> !main.getSharedPreferences("abaobao", 0).getString("h5url", "").isEmpty());
		return tapMenu(AppTestSupport.tab(main, tab), title);
	}

	private static ActivityController<? extends Activity> tapMenu(Activity tabScreen, String title) throws Exception {
		AdapterView<?> menu = (AdapterView<?>) tabScreen.findViewById(R.id.appList);
		int[] at = { -1 };
		settle(() -> {
			// All entries are scanned on each pass because the menu fills in asynchronously;
			// getName is called by reflection, so any item type with that method works, and an
			// item without it makes the call throw.
			for (int i = 0; i < menu.getCount(); i++) {
				Object item = menu.getItemAtPosition(i);
				if (item != null && title.equals(item.getClass().getMethod("getName").invoke(item))) {
					at[0] = i;
				}
			}
			return at[0] >= 0;
		});
		// Passes no view, only the position, with an id equal to it.
		menu.performItemClick(null, at[0], at[0]);
		return nextController();
	}

	/** The next screen started anywhere in the app, created and resumed. */
	private static ActivityController<? extends Activity> nextController() throws Exception {
		Intent[] next = new Intent[1];
		// getNextStartedActivity removes the intent it returns, so each started screen is built
		// once; each pass first lets 200 ms of looper time run so that posted starts can happen.
		waitFor(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
			next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			return next[0] != null;
		});
		// setup takes the new screen through create, start and resume with the started intent, so
		// it reads the same extras the app sent.
		return Robolectric.buildActivity(Class.forName(next[0].getComponent().getClassName()).asSubclass(Activity.class),
				next[0]).setup();
	}

	private static PopupWindow latestPopup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	/** Taps "add kind" and the kind in its menu, then types the dish into the box that appears. */
	private static void addDish(Activity write, int kind, int box, String dish) throws Exception {
		write.findViewById(R.id.add_course).performClick();
		// The kind is chosen in the popup opened by the add button; its edit box appears only
		// then, so setText must follow the click.
		latestPopup().getContentView().findViewById(kind).performClick();
		((EditText) write.findViewById(box)).setText(dish);
	}

	private static void pickDate(Activity a, int row, Calendar day) throws Exception {
		a.findViewById(row).performClick();
		DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
		d.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
		// The positive button hands the chosen date to the app's listener; settle then waits until
		// the dialog has closed.
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle(() -> !d.isShowing());
	}

	private static void toast(String text) throws Exception {
		// Only the latest toast is compared, so an older toast with the same text no longer counts
		// once a newer one has shown.
		settle(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Like waitFor, but lets the main looper's clock run on (delayed posts). */
	private static void settle(Callable<Boolean> condition) throws Exception {
		waitFor(() -> {
			// Each pass lets 100 ms of main-looper time run, so delayed posts and timeouts in the
			// app fire while the test waits.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			return condition.call();
		});
	}

	/** Rows shown by a pull-to-refresh list (its adapter less the header and footer). */
	private static int rows(ListView lv) {
		// A null adapter counts as 0 rows; one header and one footer around 5 rows give an adapter
		// count of 7, and 7 - 1 - 1 = 5.
		return lv.getAdapter() == null ? 0 : lv.getAdapter().getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
	}

	private static View row(ListView lv, int i) {
		// Positions are offset past the headers, so row 0 is the first data row.
		return lv.getAdapter().getView(i + lv.getHeaderViewsCount(), null, lv);
	}

	private static String text(ListView lv, int i, int id) {
		return ((TextView) row(lv, i).findViewById(id)).getText().toString();
	}

	private static boolean contains(ListView lv, int id, String text) {
		for (int i = 0; i < rows(lv); i++) {
			if (text.equals(text(lv, i, id))) {
				return true;
			}
		}
		return false;
	}

	/** Drags the list down at its top (reload) or up at its end (next page). */
	private static void pull(PullToRefreshListView plv, boolean down) throws Exception {
		ListView lv = plv.getRefreshableView(); // scrolled to the top or the end first
		// Scrolling half a height once per item is enough to reach the end, or the top, of a list
		// of that length.
		for (int i = 0; i < lv.getCount(); i++) {
			lv.scrollListBy((down ? -1 : 1) * lv.getHeight() / 2);
		}
		// The drag starts mid-list and moves a third of the height: for a 600 px view, down goes
		// from 300 to 500 by way of 400, and up goes from 300 to 100 by way of 200.
		float y0 = plv.getHeight() / 2f, y1 = y0 + (down ? 1 : -1) * plv.getHeight() / 3f;
		long t = android.os.SystemClock.uptimeMillis();
		// The events go to the pull-to-refresh view itself, 10 ms apart, so its own touch handling
		// sees a whole down, move, move, up gesture.
		plv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y0, 0));
		plv.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 10, (y0 + y1) / 2, 0));
		plv.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 10, y1, 0));
		plv.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 10, y1, 0));
	}
}
