/*
 * Drives the logged-in main screen end to end against a fresh StandInServer in each test.
 * AppTestSupport logs in and returns the main activity, tab() opens an embedded tab screen, and
 * the assertions read both the views and the server's JSON state. Many tests change server.state
 * or its lists before acting, so that the app's next request sees the change. Background work is
 * awaited with waitFor or nextStarted rather than assumed done, and tearDown lets late replies
 * drain before the server stops.
 */
package net.calririo.student;

import static net.calririo.student.AppTestSupport.loginAs;
import static net.calririo.student.AppTestSupport.tab;
import static net.calririo.student.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.chat.EMChatHub;
import com.easemob.chat.EMChatManager;
import com.google.gson.JsonObject;
import com.net.abblibrary.TestCommAdapterActivity;
import com.uuzuche.lib_zxing.activity.CaptureActivity;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.zip.ZipInputStream;

import net.calririo.common.AppConfig;
import net.calririo.entities.Join_CAddressEntity;
import net.calririo.o2o.O2OMainActivity;
import net.calririo.service.UpdateBarService;
import net.calririo.utils.AppSetting;
import net.calririo.utils.FileManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import standin.StandInServer;

/** The main screen: its tabs, the menus that open the other screens, the update check and pushes. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

	/**
	 * Started in setUp and stopped in tearDown, so each test begins from the server's seed state.
	 */
	private StandInServer server;

	@Before
	public void setUp() throws Exception {
		server = AppTestSupport.startServer();
	}

	@After
	public void tearDown() throws Exception {
		// replies still on their way reach this test's screens, not the next test's
		long end = System.currentTimeMillis() + 1000;
		// The condition turns true only after a second of wall-clock time has passed, so waitFor
		// keeps going for that long.
		waitFor(() -> System.currentTimeMillis() > end);
		server.stop();
	}

	@Test
	public void mainScreenSwitchesTabsAndKeepsLatestNewsBootPictureAndWebAddress() throws Exception {
		Activity main = loginAs("parent", "parent123");
		// Each nav id selects its tab, and tab() returns the activity then shown, so these checks
		// pin the mapping from tab to screen.
		assertEquals(HomeActivity.class, tab(main, R.id.nav_growup).getClass());
		assertEquals(ClassActivity.class, tab(main, R.id.nav_interact).getClass());
		assertEquals(KindergartenActivity.class, tab(main, R.id.nav_kindergarten).getClass());
		assertEquals(AddressListActivity.class, tab(main, R.id.nav_contact).getClass());
		assertEquals(MyActivity.class, tab(main, R.id.nav_me).getClass());

		// The expected text is taken from the first seeded notice, so the check follows the seed
		// data instead of repeating it.
		String notice = server.list("notices").get(0).getAsJsonObject().get("content").getAsString();
		// The latest message is saved after login, so the test first waits until it ends with the
		// notice text and then checks the exact prefixed form.
		waitFor(() -> String.valueOf(AppSetting.getInstance(main).getLatestNotifyMsg().getNotifContent()).endsWith(notice));
		assertEquals("王老师:" + notice, AppSetting.getInstance(main).getLatestNotifyMsg().getNotifContent());
		android.content.SharedPreferences prefs = main.getSharedPreferences("abaobao", Context.MODE_PRIVATE);
		// The stored h5 address must equal the server's URL for the h5 path.
		waitFor(() -> prefs.getString("h5url", "").equals(StandInServer.url("h5")));
		File boot = new File(Environment.getExternalStorageDirectory(), "ebb/welcome.jpg");
		// The expected bytes are fetched from the server over HTTP using the school's bootImage
		// path. They are then compared byte for byte with the saved welcome picture once that file
		// exists.
		byte[] served = fetch(StandInServer.url(server.state.getAsJsonObject("school").get("bootImage").getAsString()));
		waitFor(() -> boot.exists() && Arrays.equals(served, Files.readAllBytes(boot.toPath())));
		// the installed version is the one offered: checked today, nothing new
		waitFor(() -> !prefs.getString("getLastVersionTime", "").isEmpty());
		// The default of true means a missing key also fails, so the app must have written false.
		assertFalse(prefs.getBoolean("level_isHaveNewVersion", true));
	}

	@Test
	public void newerVersionIsOfferedAndDownloadedFromTheServer() throws Exception {
		// Raising the offered version before login makes the startup update check see a newer
		// version and its description.
		JsonObject version = server.state.getAsJsonObject("version");
		version.addProperty("version", "1.2");
		version.addProperty("desc", "新增班级相册");
		org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // the device's SD card
		Activity main = loginAs("parent", "parent123");

		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The dialog title is the UMUpdateTitle string followed directly by the version number.
		assertEquals(main.getString(R.string.UMUpdateTitle) + "1.2", shadowOf(dialog).getTitle().toString());
		assertEquals("新增班级相册", shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The click posts work to the main looper; idling the looper lets the app start the
		// download service.
		org.robolectric.shadows.ShadowLooper.idleMainLooper();

		Intent start;
		// Started services are queued in order; this loop skips any others until the
		// UpdateBarService start appears.
		do {
			start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		} while (!UpdateBarService.class.getName().equals(start.getComponent().getClassName()));
		// Robolectric only records startService calls. The service is therefore built here with
		// the same intent and given one start command (flags 0, startId 1).
		Robolectric.buildService(UpdateBarService.class, start).create().startCommand(0, 1);
		File apk = new File(FileManager.SDPATH, "app.apk");
		// A one-element array lets the lambda store the intent it found.
		final Intent[] install = new Intent[1];
		waitFor(() -> (install[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
		assertEquals(Intent.ACTION_VIEW, install[0].getAction());
		// The install intent must point at app.apk under FileManager.SDPATH, the file read next.
		assertEquals(apk.getAbsolutePath(), install[0].getData().getPath());
		try (ZipInputStream zip = new ZipInputStream(Files.newInputStream(apk.toPath()))) {
			// The file must be a zip whose first entry begins with the version line set at the top
			// of the test. This ties the downloaded bytes to the new offer.
			zip.getNextEntry();
			assertTrue(new String(readAll(zip), "UTF-8").startsWith("version=1.2\n"));
		}
	}

	@Test
	public void signedInElsewhereLeadsBackToLogin() throws Exception {
		Activity main = loginAs("teacher", "teach123");
		// The chat login happens in the background, so there is no current user to report until it
		// finishes.
		waitFor(() -> EMChatManager.getInstance().getCurrentUser() != null);

		// Reports the current chat user as signed in elsewhere; the app is expected to answer with
		// the conflict dialog.
		EMChatHub.loginElsewhere(EMChatManager.getInstance().getCurrentUser());

		String conflict = main.getString(R.string.offline_connect_conflict);
		// Waits for a dialog whose message is the conflict text, not just for any dialog.
		waitFor(() -> conflict.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The saved token is already empty before the user confirms the dialog.
		assertEquals("", main.getSharedPreferences("abaobao", Context.MODE_PRIVATE).getString("token", ""));
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		org.robolectric.shadows.ShadowLooper.idleMainLooper();
		// Confirming the dialog starts LoginActivity from the main activity.
		assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void homeShowsHomePageRefreshesAndOpensQrCodeAndScanner() throws Exception {
		Activity main = loginAs("parent", "parent123");
		Activity home = tab(main, R.id.nav_growup);
		ListView notices = (ListView) home.findViewById(R.id.list_notify);
		// The notice rows come from the server after the tab opens, so the test waits for a count
		// of 3 before reading them.
		waitFor(() -> notices.getCount() == 3);
		String notice = server.list("notices").get(0).getAsJsonObject().get("content").getAsString();
		assertEquals(notice, text(notices, 0, R.id.tv_notice_content));
		ListView pickups = (ListView) home.findViewById(R.id.list_attend);
		assertEquals(2, pickups.getCount());
		// The expected date is formatted here on the device, so it follows the test's own time
		// zone and locale.
		String day = android.text.format.DateFormat.format("yyyy年MM月dd日kk点mm分", 1717146000000L).toString();
		assertEquals("宝宝于" + day + "刷卡", text(pickups, 0, R.id.tv_notice_content));
		RecyclerView cookbook = (RecyclerView) home.findViewById(R.id.rv_cookbook);
		assertEquals(server.list("cookbook").size(), cookbook.getAdapter().getItemCount());

		// a newer news item shows after pulling the page down
		JsonObject news = new JsonObject();
		// A new news item is added to the server; the title view must switch to it after the pull
		// below.
		news.addProperty("title", "秋季运动会");
		news.addProperty("content", "10月8日");
		news.addProperty("ct", 1800000000L);
		server.list("news").add(news);
		// Sends the drag sequence from pull to custom_view to trigger the refresh.
		pull(home.findViewById(R.id.custom_view));
		TextView title = (TextView) home.findViewById(R.id.tv_news_content);
		waitFor(() -> "秋季运动会".equals(title.getText().toString()));

		home.findViewById(R.id.btn_pay).performClick();
		assertEquals(OnlinePayAcitivity.class, AppTestSupport.nextScreen().getClass());

		// the pop menu: my QR code, then scanning it
		home.findViewById(R.id.btn_qr_code).performClick();
		// Position 1 of the latest popup's list opens the user's QR code screen; position 0, used
		// below, opens the scanner.
		popItem(1);
		Activity qr = AppTestSupport.nextScreen();
		assertEquals(QRCodeActivity.class, qr.getClass());
		waitFor(() -> ((ImageView) qr.findViewById(R.id.iv_qr)).getDrawable() != null);
		qr.findViewById(R.id.btn_refresh).performClick();
		// The refresh button shows its toast at once.
		assertEquals("获取中...", ShadowToast.getTextOfLatestToast());

		home.findViewById(R.id.btn_qr_code).performClick();
		popItem(0);
		// The scanner is started for a result from main, which is the activity group, not from the
		// Home tab screen.
		org.robolectric.shadows.ShadowActivity.IntentForResult forResult = shadowOf(main).getNextStartedActivityForResult();
		Intent scan = forResult.intent;
		assertEquals(CaptureActivity.class.getName(), scan.getComponent().getClassName());
		// the camera stands in: what it would read off the user's QR code
		Activity capture = Robolectric.buildActivity(CaptureActivity.class,
				new Intent(scan).putExtra(CaptureActivity.EXTRA_DECODED_TEXT, "qpeduid://qrcodeid=2001")).setup().get();
		// the system hands the result to the tab's screen (embedded id "1") through its group
		org.robolectric.util.ReflectionHelpers.callInstanceMethod(Activity.class, main, "dispatchActivityResult",
				ClassParameter.from(String.class, "1"), ClassParameter.from(int.class, forResult.requestCode),
				ClassParameter.from(int.class, shadowOf(capture).getResultCode()),
				ClassParameter.from(Intent.class, shadowOf(capture).getResultIntent()),
				ClassParameter.from(android.app.ComponentCaller.class, null), ClassParameter.from(String.class, "result"));
		// The reflective call only works if its parameter classes match the framework's
		// dispatchActivityResult exactly. The decoded id then yields this toast and no new screen.
		assertEquals("E宝宝学生端暂不支持用户信息查看", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void classTabListsShownMenusWithIconsAndOpensByTitle() throws Exception {
		Activity main = loginAs("parent", "parent123");
		Activity classTab = tab(main, R.id.nav_interact);
		ListView apps = (ListView) classTab.findViewById(R.id.appList);
		waitFor(() -> apps.getCount() == 6); // five shown menus and the footer; 作业 is hidden
		assertEquals("老师评语", text(apps, 2, R.id.appName));
		// The icon is checked by the drawable resource it was created from, not by its pixels.
		ImageView icon = (ImageView) apps.getAdapter().getView(2, null, apps).findViewById(R.id.icon_app);
		assertEquals(R.drawable.menu_comment, shadowOf(icon.getDrawable()).getCreatedFromResId());
		tap(apps, 2);
		assertEquals(TeacherCommentActivity.class, AppTestSupport.nextScreen().getClass());
	}

	@Test
	public void kindergartenTabShowsBannerAndMenusOfTheRole() throws Exception {
		Activity main = loginAs("teacher", "teach123");
		Activity garden = tab(main, R.id.nav_kindergarten);
		ListView apps = (ListView) garden.findViewById(R.id.appList);
		JsonObject menus = server.state.getAsJsonObject("menus").getAsJsonObject("garden");
		// For a teacher the list holds the menus for all roles, then the teacher's own menus, then
		// a footer. With 4 shared and 2 teacher menus, the test waits for 7 rows, and the first
		// teacher menu sits at position 4.
		int count = menus.getAsJsonArray("all").size() + menus.getAsJsonArray("teacher").size();
		waitFor(() -> apps.getCount() == count + 1);
		assertEquals("发布通知", text(apps, menus.getAsJsonArray("all").size(), R.id.appName));
		tap(apps, menus.getAsJsonArray("all").size());
		assertEquals(WriteNotifyActivity.class, AppTestSupport.nextScreen().getClass());
	}

	@Test
	public void myTabShowsUserAndMenusAndOpensSettings() throws Exception {
		Activity main = loginAs("parent", "parent123");
		Activity my = tab(main, R.id.nav_me);
		assertEquals("李小宝妈妈", ((TextView) my.findViewById(R.id.my_name)).getText().toString());
		ListView apps = (ListView) my.findViewById(R.id.appList);
		waitFor(() -> apps.getCount() > 1);
		assertEquals("积分", text(apps, 0, R.id.appName));
		tap(apps, 0);
		// nextStarted idles the looper and polls for up to ten seconds, which covers a screen
		// started only after a server reply.
		assertEquals(ReceiveIntegralActivity.class.getName(), nextStarted());
		my.findViewById(R.id.my_user_layout).performClick();
		assertEquals(SettingActivity.class.getName(), nextStarted());
	}

	/** Every screen nothing else starts is opened from the Class, Kindergarten or My menus of a parent or teacher. */
	@Test
	public void menusReachEveryScreenNothingElseStarts() throws Exception {
		// Screens are collected as simple class names because the list below mixes packages.
		Set<String> opened = new HashSet<String>();
		for (String[] account : new String[][] { { "parent", "parent123" }, { "teacher", "teach123" } }) {
			Activity main = loginAs(account[0], account[1]);
			for (int nav : new int[] { R.id.nav_interact, R.id.nav_kindergarten, R.id.nav_me }) {
				ListView apps = (ListView) tab(main, nav).findViewById(R.id.appList);
				waitFor(() -> apps.getCount() > 1);
				// The last row is the footer, so it is not tapped.
				for (int i = 0; i < apps.getCount() - 1; i++) {
					tap(apps, i);
					String screen = nextStarted();
					// A menu that starts nothing fails here with its title in the message, before
					// substring is reached.
					assertNotNull(text(apps, i, R.id.appName) + " opens nothing", screen);
					opened.add(screen.substring(screen.lastIndexOf('.') + 1));
				}
			}
			// Finishing main ends this account's screens before the next account logs in.
			main.finish();
			main.getSharedPreferences("abaobao", Context.MODE_PRIVATE).edit().clear().commit(); // as a fresh start
		}
		// Every screen listed must have been opened by some menu of either account; it does not
		// matter which account reached it.
		for (Class<?> c : new Class<?>[] { SettingActivity.class, AlbumClassActivity.class, GrowupClassActivity.class,
				AddressBookActivity.class, AddressActivity.class, AppCenterActivity.class, ReceiveIntegralActivity.class,
				IntegralListActivity.class, IntegralMallActiivty.class, O2OMainActivity.class, VideoActivity.class,
				BabySchoolActivity.class, TeacherCommentActivity.class, WriteNotifyActivity.class,
				IdentitySelectActivity.class, CompleteDataActivity.class, BabyOwnDetailActivity.class,
				PersonalInfoActivity.class, ParentBabyTimeLineActivity.class,
				com.easemob.chatuidemo.InteractActivity.class }) {
			assertTrue(c.getSimpleName() + " is not reached", opened.contains(c.getSimpleName()));
		}
	}

	@Test
	public void unknownMenuTitleOpensNothingAndWeekdaysHaveTheirColours() throws Exception {
		Activity main = loginAs("parent", "parent123");
		// An unknown or hidden title makes startActivity return false, show the not-open toast and
		// start nothing.
		assertFalse(AppConfig.startActivity(main, "作业"));
		assertEquals(main.getString(R.string.function_not_open), ShadowToast.getTextOfLatestToast());
		assertEquals(null, shadowOf(main).getNextStartedActivity());
		// A title without its own icon falls back to menu_default.
		assertEquals(R.drawable.menu_default, AppConfig.getResIcon("作业"));
		// Two spellings of the same weekday share one colour, and different weekdays differ. A
		// label that is not a weekday gets the fixed default.
		assertEquals(AppConfig.getColorString("周日"), AppConfig.getColorString("星期天"));
		assertFalse(AppConfig.getColorString("周一").equals(AppConfig.getColorString("周二")));
		assertEquals("#999999", AppConfig.getColorString("午餐"));
	}

	@Test
	public void pushesUpdateBadgeAndLatestNewsAndOpenTheirScreens() throws Exception {
		Activity main = loginAs("parent", "parent123");
		android.app.Application app = RuntimeEnvironment.getApplication();
		TextView badge = (TextView) main.findViewById(R.id.nav_newcount_growup);

		// a growth record: the Home badge counts it
		app.sendBroadcast(push("cn.jpush.android.intent.MESSAGE_RECEIVED", "{\"msgtype\":\"成长记录\",\"uname\":\"王老师\"}", "新照片"));
		// One growth-record message raises the Home badge to 1 and makes the badge visible.
		waitFor(() -> "1".equals(badge.getText().toString()));
		assertEquals(View.VISIBLE, badge.getVisibility());

		// a notice: kept as the latest news, shown as a notification that opens the notices
		app.sendBroadcast(push("cn.jpush.android.intent.MESSAGE_RECEIVED", "{\"msgtype\":\"通知\",\"uname\":\"王老师\"}", "周五放假"));
		// Here the sender and the text are joined with a full-width colon, unlike the ASCII colon
		// in the first test.
		waitFor(() -> "王老师：周五放假".equals(AppSetting.getInstance(app).getLatestNotifyMsg().getNotifContent()));
		// The notification is looked up under AbaobaoApplication.notificationId, and its content
		// intent must be a saved intent for NotifyActivity.
		android.app.Notification n = shadowOf((android.app.NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
				.getNotification(AbaobaoApplication.notificationId);
		assertEquals("王老师：周五放假", shadowOf(n).getContentText().toString());
		assertEquals(NotifyActivity.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());

		// a growth notification shown by the push service switches to Home and clears the badge
		app.sendBroadcast(push("cn.jpush.android.intent.NOTIFICATION_RECEIVED", "{\"p2\":\"成长记录\",\"p3\":\"王老师\"}", null));
		waitFor(() -> badge.getVisibility() == View.GONE);
		// The main screen is an ActivityGroup, and its local activity manager's current activity
		// is the tab on show.
		assertEquals(HomeActivity.class, ((android.app.ActivityGroup) main).getLocalActivityManager().getCurrentActivity().getClass());

		// a pick-up: the newest card swipe is fetched again as the latest news
		JsonObject swipe = new JsonObject();
		swipe.addProperty("child", 3001);
		swipe.addProperty("ct", 1800000000L);
		server.list("pickups").add(swipe);
		app.sendBroadcast(push("cn.jpush.android.intent.NOTIFICATION_RECEIVED", "{\"p2\":\"接送\"}", null));
		// The swipe's ct is in seconds and the saved pick time is in milliseconds, so 1800000000
		// becomes 1800000000000.
		waitFor(() -> AppSetting.getInstance(app).getLatestNotifyMsg().getPickTime() == 1800000000000L);

		// applying to join: its outcome goes out as updateapplied
		final Intent[] applied = new Intent[1];
		// The receiver is registered before the push so that the broadcast the push triggers is
		// not missed.
		app.registerReceiver(new android.content.BroadcastReceiver() {
			@Override
			public void onReceive(Context c, Intent i) {
				applied[0] = i;
			}
		}, new android.content.IntentFilter("net.abaobao.service.updateapplied"));
		app.sendBroadcast(push("cn.jpush.android.intent.NOTIFICATION_RECEIVED", "{\"p2\":\"10\"}", null));
		waitFor(() -> applied[0] != null);
		// The p2 value of 10 comes back as the appliedstaus extra.
		assertEquals(10, applied[0].getIntExtra("appliedstaus", 0));

		// tapping an interaction notification opens the special column
		shadowOf(app).clearNextStartedActivities();
		app.sendBroadcast(push("cn.jpush.android.intent.NOTIFICATION_OPENED", "{\"msgtype\":\"互动\"}", null));
		final Intent[] opened = new Intent[1];
		waitFor(() -> (opened[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
		assertEquals(SpecialColumnActivity.class.getName(), opened[0].getComponent().getClassName());
		// The type extra selects the interaction column.
		assertEquals("interact", opened[0].getStringExtra("type"));
	}

	@Test
	public void regionsAreBrowsedFromProvinceToDistrict() throws Exception {
		ListView apps = (ListView) tab(loginAs("parent", "parent123"), R.id.nav_me).findViewById(R.id.appList);
		waitFor(() -> apps.getCount() > 1);
		// The menu is found by its title, so its position can change without breaking the test.
		tap(apps, position(apps, "所在地区"));
		Activity regions = AppTestSupport.nextScreen();
		ListView list = (ListView) regions.findViewById(R.id.addresslist);
		// The adapter is set after the first reply. Three top-level regions are awaited and the
		// third is tapped; then its two children are awaited and the second is tapped.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
		tap(list, 2);
		waitFor(() -> list.getAdapter().getCount() == 2);
		tap(list, 1);
		waitFor(() -> "福田区".equals(((Join_CAddressEntity) list.getAdapter().getItem(0)).getName()));
		// The last level holds two districts, with the named one first.
		assertEquals(2, list.getAdapter().getCount());
	}

	@Test
	public void adapterDemoShowsItsGeneratedRows() throws Exception {
		ListView apps = (ListView) tab(loginAs("teacher", "teach123"), R.id.nav_me).findViewById(R.id.appList);
		waitFor(() -> apps.getCount() > 1);
		tap(apps, position(apps, "适配器示例"));
		Activity demo = AppTestSupport.nextScreen();
		assertEquals(TestCommAdapterActivity.class, demo.getClass());
		ListView list = (ListView) demo.findViewById(R.id.comm_adapter_listview);
		// The demo's 20 rows are there at once, and each name carries its row number.
		assertEquals(20, list.getCount());
		assertEquals("测试名7", text(list, 7, R.id.tv_test_name));
	}

	// ---- helpers -------------------------------------------------------------------------

	private static Intent push(String action, String extra, String message) {
		// setPackage keeps the broadcast within the app's own receivers.
		Intent i = new Intent(action).setPackage(RuntimeEnvironment.getApplication().getPackageName())
				.putExtra("cn.jpush.android.EXTRA", extra);
		// MESSAGE is added only for custom messages; notification pushes pass null.
		return message == null ? i : i.putExtra("cn.jpush.android.MESSAGE", message);
	}

	private static String text(AdapterView<?> list, int position, int id) {
		// getView with no recycled view builds a fresh row for the position, so rows that are off
		// screen or not yet laid out can still be read.
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
	}

	private static int position(AdapterView<?> list, String title) {
		// The last row is the footer and is never matched; a missing title fails with
		// AssertionError.
		for (int i = 0; i < list.getCount() - 1; i++) {
			if (title.equals(text(list, i, R.id.appName))) {
				return i;
			}
		}
		throw new AssertionError("no menu " + title);
	}

	private static void tap(AdapterView<?> list, int position) {
		// The item id passed is the same as the position.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	/** The screen started next, waiting a little for one that asks the server first (the shop). */
	private static String nextStarted() throws Exception {
		// Polls for up to ten seconds. Each pass idles the main looper and takes the next started
		// activity, sleeping 20 ms only when there was none. Null means nothing started in time.
		long deadline = System.currentTimeMillis() + 10000;
		Intent i;
		do {
			org.robolectric.shadows.ShadowLooper.idleMainLooper();
			i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			Thread.sleep(i == null ? 20 : 0);
		} while (i == null && System.currentTimeMillis() < deadline);
		return i == null ? null : i.getComponent().getClassName();
	}

	private static void popItem(int position) {
		// The latest popup's content view is used as the menu's ListView, and the click goes
		// through its adapter's row at that position.
		ListView pop = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		pop.performItemClick(pop.getAdapter().getView(position, null, pop), position, position);
	}

	/** Drags the view down by half a screen, as a finger pulling to refresh. */
	private static void pull(View v) {
		// All events share the time t. The moves run at y = 40, 160 and so on up to 1000, nine
		// steps of 120 pixels, before the finger lifts at 1000.
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		for (int y = 40; y <= 1000; y += 120) {
			v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, y, 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 1000, 0));
	}

	private static byte[] fetch(String url) throws Exception {
		try (InputStream in = new URL(url).openStream()) {
			return readAll(in);
		}
	}

	private static byte[] readAll(InputStream in) throws Exception {
		java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
		byte[] b = new byte[4096];
		// Copies the stream in chunks of up to 4096 bytes until read signals the end of the
		// stream.
		for (int n; (n = in.read(b)) > 0;) {
			out.write(b, 0, n);
		}
		return out.toByteArray();
	}
}
