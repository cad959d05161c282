/*
 * Shared Robolectric helpers that drive the app end to end against a local StandInServer.
 * startServer drains the main looper, closes any DBAdapter handle left open, points
 * HttpConstants.GET_API at the server's port and starts the server from its seed file. launch,
 * loginAs and the next/nextScreen steps follow the app screen by screen: they idle the main looper
 * until some activity has recorded a started intent, then build that activity with setup(). tab
 * reads a tab's screen out of MainActivity's LocalActivityManager, which only works after
 * allowActivityGroups has patched the platform flags and service bindings.
 */
package net.calririo.student;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import java.io.File;
import java.time.Duration;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import standin.StandInServer;

/** Starts the server stand-in for a test and runs the main looper until a condition holds. */
public final class AppTestSupport {

	private AppTestSupport() {
	}

	/** A fresh stand-in seeded from stubs/standin/seed.json on the manifest's port. */
	public static StandInServer startServer() throws Exception {
		// replies to an earlier test's requests still in flight fail now (nothing listens) and are
		// delivered here, not into this test's screens
		Thread.sleep(300);
		// Idling here runs the leftover callbacks now, before this test opens any screen.
		shadowOf(Looper.getMainLooper()).idle();
		// the app keeps its database open in a static field: close what an earlier test left open
		while (net.calririo.db.DBAdapter.db != null) {
			// Repeats a new adapter's close until the static DBAdapter.db reads null, however many
			// handles an earlier test left open.
			new net.calririo.db.DBAdapter(RuntimeEnvironment.getApplication()).close();
		}
		// Set before any screen starts, so every request built from GET_API reaches the local
		// port; the trailing slash lets paths be appended directly.
		net.calririo.http.HttpConstants.GET_API = "http://127.0.0.1:" + StandInServer.PORT + "/";
		return new StandInServer(new File(StandInServer.SEED)).start(StandInServer.PORT);
	}

	/** Stops the stand-in; the app's process ends with the test, and its static database handle with it. */
	public static void stopServer(StandInServer server) {
		server.stop();
		if (net.calririo.db.DBAdapter.db != null) {
			net.calririo.db.DBAdapter.db.close();
		}
		// Both static fields are nulled so that the next startServer loop finds nothing to close
		// and the app builds a fresh helper.
		ReflectionHelpers.setStaticField(net.calririo.db.DBAdapter.class, "db", null);
		ReflectionHelpers.setStaticField(net.calririo.db.DBAdapter.class, "dbHelper", null);
	}

	/** Idles the main looper (where loopj, Volley and handlers deliver) until the condition holds. */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		// Sixty seconds from now; the loop below polls the condition roughly every 20 ms until
		// then.
		long deadline = System.currentTimeMillis() + 60000; // a cold JVM instruments classes as screens first open
		while (!condition.call()) {
			if (System.currentTimeMillis() > deadline) {
				throw new AssertionError("timed out waiting");
			}
			// idle() runs only what is already due on the main looper; the sleep then lets
			// background threads such as HTTP replies make progress before the next check.
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}

	/** Starts the manifest's launcher as Android's launcher would and follows it to its first screen. */
	public static Activity launch() throws Exception {
		// Must run before MainActivity builds its ActivityGroup tabs, which happens during the
		// launch below.
		allowActivityGroups();
		Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		// The launcher activity is started with setup(), and next waits for the first screen it
		// starts.
		return next(start(intent));
	}

	/** Types an account and password on the login screen and taps login. */
	public static void logIn(Activity login, String account, String password) {
		((android.widget.EditText) login.findViewById(R.id.txtUsername)).setText(account);
		((android.widget.EditText) login.findViewById(R.id.txtPassword)).setText(password);
		login.findViewById(R.id.btn_login).performClick();
	}

	/** From the app's start: launches, logs in on the login screen and returns the main screen. */
	public static Activity loginAs(String account, String password) throws Exception {
		Activity login = launch();
		logIn(login, account, password);
		return next(login);
	}

	/**
	 * Taps a tab of MainActivity (R.id.nav_growup, nav_interact, nav_kindergarten, nav_contact or
	 * nav_me) and returns the screen it shows, which runs inside MainActivity's ActivityGroup.
	 */
	public static Activity tab(Activity main, int navId) throws Exception {
		// Array order fixes the LocalActivityManager ids: index i maps to id "i+1", so
		// nav_kindergarten at index 2 is looked up as "3".
		int[] tabs = { R.id.nav_growup, R.id.nav_interact, R.id.nav_kindergarten, R.id.nav_contact, R.id.nav_me };
		main.findViewById(navId).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		for (int i = 0; i < tabs.length; i++) {
			if (tabs[i] == navId) {
				return ((android.app.ActivityGroup) main).getLocalActivityManager().getActivity("" + (i + 1));
			}
		}
		// Reached only after the click has already been performed on a view that is not one of the
		// five tabs.
		throw new IllegalArgumentException("not a tab");
	}

	/** The next screen any activity of the app started (a tab's screen starts through its group). */
	public static Activity nextScreen() throws Exception {
		final Intent[] next = new Intent[1];
		waitFor(() -> {
			// idleFor advances the clock by 200 ms, so postDelayed work comes due; reading from
			// the application catches starts made by any activity, including a tab's group.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
			next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			return next[0] != null;
		});
		return start(next[0]);
	}

	/** Runs the activity's delayed work and threads until it starts another screen, and starts that. */
	public static Activity next(final Activity from) throws Exception {
		final Intent[] next = new Intent[1];
		waitFor(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
			// Unlike nextScreen, only an intent started by this particular activity counts.
			next[0] = shadowOf(from).getNextStartedActivity();
			return next[0] != null;
		});
		return start(next[0]);
	}

	/**
	 * The host's part: on SDK 35 LocalActivityManager (MainActivity's ActivityGroup tabs) asks the
	 * SDK-sandbox service, which Robolectric does not provide; the platform flag that turns that
	 * check on is set off here.
	 */
	static void allowActivityGroups() throws Exception {
		// Every FLAG_ constant on Flags names a flag, and each is set false on a fake that then
		// replaces the static FEATURE_FLAGS.
		com.android.sdksandbox.flags.FakeFeatureFlagsImpl flags = new com.android.sdksandbox.flags.FakeFeatureFlagsImpl();
		for (java.lang.reflect.Field f : com.android.sdksandbox.flags.Flags.class.getFields()) {
			if (f.getName().startsWith("FLAG_")) {
				flags.setFlag((String) f.get(null), false);
			}
		}
		ReflectionHelpers.setStaticField(com.android.sdksandbox.flags.Flags.class, "FEATURE_FLAGS", flags);
		// Robolectric hands bindService() no binder of its own: give it each service's onBind().
		android.app.Application app = RuntimeEnvironment.getApplication();
		for (android.content.pm.ServiceInfo s : app.getPackageManager().getPackageInfo(app.getPackageName(),
				android.content.pm.PackageManager.GET_SERVICES).services) {
			// Each service declared in the manifest is loaded by name; a class that is not a
			// Service fails here with ClassCastException.
			Class<? extends android.app.Service> c = Class.forName(s.name).asSubclass(android.app.Service.class);
			// Registers the service's own onBind() binder, so a bindService() for that intent is
			// connected to it.
			shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, c),
					new android.content.ComponentName(app, c), Robolectric.buildService(c).create().get().onBind(new Intent(app, c)));
		}
	}

	/**
	 * The intent must name an explicit component; setup() drives the activity through create,
	 * start and resume before it is returned.
	 */
	static Activity start(Intent intent) throws Exception {
		return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
				.asSubclass(Activity.class), intent).setup().get();
	}
}
