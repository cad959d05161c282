/*
 * Robolectric tests that drive the app's start: launching, logging in, remembering accounts,
 * logging out and paging through the welcome screens. Each test launches the first screen with
 * AppTestSupport.launch, fills and submits the form with logIn, and takes the activity started
 * next with next. Results are checked in the "abaobao" shared preferences, in the account table
 * read through MoreUserDaoImpl, in toasts, and in what the server recorded. The logOut and
 * pickAccount helpers serve the account drop-down test, and lastPage finds the tappable welcome
 * page.
 */
package net.calririo.student;

import static net.calririo.student.AppTestSupport.launch;
import static net.calririo.student.AppTestSupport.logIn;
import static net.calririo.student.AppTestSupport.next;
import static net.calririo.student.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.easemob.chat.EMChat;

import java.io.File;
import java.io.FileWriter;

import net.calririo.db.DBAdapter;
import net.calririo.db.MoreUserDaoImpl;
import net.calririo.utils.FileManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

/** The start: launching, the welcome pages and logging in, from the launcher on. */
@RunWith(RobolectricTestRunner.class)
public class StartAndLoginTest {

	/**
	 * Set by setUp before each test and stopped by tearDown after it; the tests read its records
	 * to check what the app sent.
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
	public void launchWithoutTokenOpensLoginAndLoginOpensMain() throws Exception {
		Activity login = launch();
		assertEquals(LoginActivity.class, login.getClass());

		logIn(login, "teacher", "teach123");
		Activity main = next(login);

		assertEquals(MainActivity.class, main.getClass());
		// The token saved in preferences is resolved by the server to its user, which shows the
		// stored session belongs to the teacher account.
		String token = main.getSharedPreferences("abaobao", Context.MODE_PRIVATE).getString("token", "");
		assertEquals("王老师", server.userOf(token).get("name").getAsString());
		// Chat login and push registration finish in the background, so the test polls until both
		// are done; a size of exactly 1 means the device registered once.
		waitFor(() -> EMChat.getInstance().isLoggedIn() && server.list("pushRegistrations").size() == 1);
		// the account is remembered for the next login
		assertEquals("teacher", new MoreUserDaoImpl(new DBAdapter(main)).getUerList().get(0).getUserName());
	}

	@Test
	public void passwordIsKeptOnlyWhenTheUserSavesIt() throws Exception {
		Activity login = launch();
		((CheckBox) login.findViewById(R.id.savePasswordCB)).setChecked(false);
		logIn(login, "teacher", "teach123");
		Activity main = next(login);

		// The defaults passed are null, so an empty string here means the app wrote an empty value
		// rather than leaving the key unset.
		assertEquals("", main.getSharedPreferences("abaobao", Context.MODE_PRIVATE).getString("userpass", null));
		assertEquals("", main.getSharedPreferences("abaobao", Context.MODE_PRIVATE).getString("hx_pwd", null));
		assertEquals("", new MoreUserDaoImpl(new DBAdapter(main)).getUerList().get(0).getPassWord());
	}

	/** The next login screen's account drop-down fills that screen, not the one the system destroyed. */
	@Test
	public void accountDropDownFillsTheLoginScreenOpenedAfterLogout() throws Exception {
		// Saving the teacher's password here is what lets the third screen refill it from the
		// drop-down later.
		Activity first = launch();
		((CheckBox) first.findViewById(R.id.savePasswordCB)).setChecked(true);
		logIn(first, "teacher", "teach123");
		Activity second = logOut(next(first), first);
		second.findViewById(R.id.icon_moreuser).performClick();
		pickAccount(0);
		logIn(second, "parent", "parent123");
		Activity third = logOut(next(second), second);

		// After the parent's login, the parent's name is prefilled, and the test expects the
		// teacher's account at position 1 of the drop-down.
		assertEquals("parent", ((EditText) third.findViewById(R.id.txtUsername)).getText().toString());
		third.findViewById(R.id.icon_moreuser).performClick();
		pickAccount(1);
		assertEquals("teacher", ((EditText) third.findViewById(R.id.txtUsername)).getText().toString());
		assertEquals("teach123", ((EditText) third.findViewById(R.id.txtPassword)).getText().toString());
	}

	/** Logs out from the settings and returns the login screen, once the system has destroyed the finished one. */
	private static Activity logOut(Activity main, Activity finishedLogin) throws Exception {
		// The finished login screen is destroyed first, so the drop-down on the next screen has to
		// fill that new screen rather than the destroyed one.
		InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(finishedLogin);
		Activity settings = AccountTest.openMine(main, "设置");
		settings.findViewById(R.id.btn_quit).performClick();
		// Quitting asks for confirmation, and only pressing the dialog's OK button starts the
		// login screen that next returns.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_ok).performClick();
		return next(settings);
	}

	private static void pickAccount(int position) {
		// The drop-down is the latest popup window shown in the application, and its content is
		// the ListView of saved accounts.
		ListView accounts = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		// A null view and an id equal to the position are enough to fire the list's item click
		// listener.
		accounts.performItemClick(null, position, position);
	}

	@Test
	public void wrongPasswordShowsServersMessageAndEmptyFieldsAreRefused() throws Exception {
		Activity login = launch();
		// Each empty field is refused on the device with its own toast before anything is sent.
		logIn(login, "", "x");
		assertEquals(login.getString(R.string.pleaase_input_username), ShadowToast.getTextOfLatestToast());
		logIn(login, "parent", "");
		assertEquals(login.getString(R.string.please_input_password), ShadowToast.getTextOfLatestToast());

		logIn(login, "parent", "wrong");
		// The wrong password reaches the server, so the toast with the server's message shows up
		// later and must be polled for, while the login screen stays open.
		waitFor(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(login.isFinishing());
	}

	@Test
	public void forgotPasswordOpensRecovery() throws Exception {
		Activity login = launch();
		login.findViewById(R.id.tv_forget_pwd).performClick();
		assertEquals(ForgetPwdActivity.class.getName(),
				shadowOf(login).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void savedTokenOpensMainAndUploadsCrashLogs() throws Exception {
		Activity login = launch();
		logIn(login, "parent", "parent123");
		// Finishing main keeps the saved token, so the second launch goes straight to main.
		next(login).finish();
		File crash = new File(FileManager.SDPATH_CRASH, "crash-1.log");
		crash.getParentFile().mkdirs();
		try (FileWriter w = new FileWriter(crash)) {
			w.write("java.lang.IllegalStateException: boom");
		}

		Activity main = launch();

		assertEquals(MainActivity.class, main.getClass());
		// The upload deletes the log file, so waiting for it to disappear ensures the server
		// already has the text.
		waitFor(() -> !crash.exists());
		assertTrue(server.list("crashLogs").get(0).getAsJsonObject().get("text").getAsString().contains("boom"));
	}

	@Test
	public void welcomePagesEndInLoginOrCloseWhenOpenedFromAbout() throws Exception {
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		ViewPager pager = (ViewPager) welcome.findViewById(R.id.welcome_viewpager);
		assertEquals(3, pager.getAdapter().getCount());
		// Pages are indexed from zero, so index 2 is the last of the three.
		pager.setCurrentItem(2);
		lastPage(pager).performClick();
		Intent next = shadowOf(welcome).getNextStartedActivity();
		assertNotNull(next);
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());

		// With this extra, tapping the last page closes the welcome screen instead of opening
		// login.
		Intent fromAbout = new Intent(RuntimeEnvironment.getApplication(), WelcomeActivity.class)
				.putExtra("is_from_about", true);
		WelcomeActivity again = Robolectric.buildActivity(WelcomeActivity.class, fromAbout).setup().get();
		ViewPager pager2 = (ViewPager) again.findViewById(R.id.welcome_viewpager);
		pager2.setCurrentItem(2);
		lastPage(pager2).performClick();
		assertTrue(again.isFinishing());
		assertEquals(null, shadowOf(again).getNextStartedActivity());
	}

	/** The page that reacts to a tap: only the last one does. */
	private static android.view.View lastPage(ViewPager pager) {
		// Only pages the pager has created are children, and the first one with a click listener
		// is returned.
		for (int i = 0; i < pager.getChildCount(); i++) {
			if (pager.getChildAt(i).hasOnClickListeners()) {
				return pager.getChildAt(i);
			}
		}
		// Fails the test when no page has a click listener.
		throw new AssertionError("no page to tap");
	}
}
