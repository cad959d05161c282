/*
 * Drives the app from its login screen through every bottom tab with real touch events, and checks
 * each settled screen for controls that have no size or lie outside the window. touch finds a
 * view's centre in window coordinates, sends a down/up pair through the decor view, then runs the
 * main looper so click handlers finish. assertFits idles again and hands the decor view to the
 * recursive check. check gathers every fault before the assertion fails, so one run reports them
 * all.
 */
package net.calririo.student;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import standin.StandInServer;

/**
 * On a phone of 360 x 740 dp, with native graphics: from the start, sign in and open each tab by
 * touch; every control and text shown there has a size and lies on the screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h740dp")
public class PhoneScreensTest {

	@Test
	public void signInAndEachTabFitThePhoneAndAnswerTouches() throws Exception {
		StandInServer server = AppTestSupport.startServer();
		try {
			Activity login = AppTestSupport.launch();
			assertFits(login);
			// The forgotten-password link only records a started activity, so the login screen
			// stays current for the sign-in that follows.
			touch(login, R.id.tv_forget_pwd);
			assertEquals(ForgetPwdActivity.class.getName(),
					shadowOf(login).getNextStartedActivity().getComponent().getClassName());
			((TextView) login.findViewById(R.id.txtUsername)).setText("teacher");
			((TextView) login.findViewById(R.id.txtPassword)).setText("teach123");
			touch(login, R.id.btn_login);
			Activity main = AppTestSupport.next(login);
			int[] tabs = { R.id.nav_growup, R.id.nav_interact, R.id.nav_kindergarten, R.id.nav_contact, R.id.nav_me };
			// Tabs are tapped from last to first, so the expected local activity id runs from "5"
			// for nav_me down to "1" for nav_growup.
			for (int i = tabs.length - 1; i >= 0; i--) {
				touch(main, tabs[i]);
				assertEquals("" + (i + 1), ((ActivityGroup) main).getLocalActivityManager().getCurrentId());
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)); // the tab's lists load
				assertFits(main);
			}
		} finally {
			AppTestSupport.stopServer(server);
		}
	}

	/** Taps the middle of the view as a finger would: the window's top view hands the touch down. */
	private static void touch(Activity activity, int id) {
		View view = activity.findViewById(id);
		int[] at = new int[2];
		view.getLocationInWindow(at);
		// Centre of the view: a 200 x 48 px view at (80, 600) is tapped at (180, 624).
		float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
		long now = SystemClock.uptimeMillis();
		View window = activity.getWindow().getDecorView();
		window.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		window.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
		// Without idling, the click posted by ACTION_UP would not run before the caller checks its
		// result.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Each shown control (clickable or with text) is larger than 0 px and, unless it scrolls, on the screen. */
	private static void assertFits(Activity activity) {
		shadowOf(Looper.getMainLooper()).idle();
		View window = activity.getWindow().getDecorView();
		List<String> faults = new ArrayList<String>();
		check(window, new Rect(0, 0, window.getWidth(), window.getHeight()), false, faults);
		assertTrue(activity.getClass().getSimpleName() + ": " + faults, faults.isEmpty());
	}

	private static void check(View view, Rect screen, boolean scrolls, List<String> faults) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// Only views with an id are judged, and only if they are clickable or show non-empty text;
		// bare containers are walked but not judged.
		boolean control = view.getId() > 0 && (view.isClickable()
				|| view instanceof TextView && ((TextView) view).getText().length() > 0);
		if (control) {
			int[] at = new int[2];
			view.getLocationInWindow(at);
			Rect bounds = new Rect(at[0], at[1], at[0] + view.getWidth(), at[1] + view.getHeight());
			String name = view.getResources().getResourceEntryName(view.getId());
			if (bounds.isEmpty()) {
				faults.add(name + " is 0 px");
			} else if (!scrolls && !screen.contains(bounds)) {
				faults.add(name + " is off the screen at " + bounds);
			}
		}
		if (view instanceof ViewGroup) {
			// The flag is worked out for the children, not for this group: a list or scrollable
			// container must itself fit, while everything inside it, at any depth, inherits the
			// exemption.
			boolean inner = scrolls || view instanceof AbsListView || view.canScrollVertically(1)
					|| view.canScrollVertically(-1) || view.canScrollHorizontally(1) || view.canScrollHorizontally(-1);
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				check(((ViewGroup) view).getChildAt(i), screen, inner, faults);
			}
		}
	}
}
