/*
 * Starts the server on its fixed port with its seed file, then runs one Robolectric test method
 * through JUnit so that the app gets a simulated Android environment. The exit status of the
 * process reports the outcome. The test starts the first screen through AppTestSupport, walks that
 * screen's view tree and prints each visible text.
 */
package net.calririo.student;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Request;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.File;

import standin.StandInServer;

/**
 * Starts the server stand-in and launches the app under Robolectric as Android's launcher would:
 * the launcher activity is resolved from the manifest and started, the main looper runs until it
 * opens the first screen, and that screen's texts are printed. -Dlog prints the app's log. See README.
 */
public class LaunchApp {

	public static void main(String[] args) throws Exception {
		StandInServer server = new StandInServer(new File(StandInServer.SEED)).start(StandInServer.PORT);
		// Request.method runs only Launch.launch. Running it through JUnitCore, rather than
		// calling it directly, lets the RunWith runner build the Android environment first.
		Result result = new JUnitCore().run(Request.method(Launch.class, "launch"));
		for (Failure f : result.getFailures()) {
			System.err.println(f.getTrace());
		}
		server.stop();
		// Exit code is 0 only when the launch test passed and 1 otherwise; any failure traces have
		// already gone to standard error.
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@RunWith(RobolectricTestRunner.class)
	public static class Launch {
		@Test
		public void launch() throws Exception {
			if (System.getProperty("log") != null) {
				ShadowLog.stream = System.out;
			}
			Activity activity = AppTestSupport.launch();
			System.out.println("screen: " + activity.getClass().getSimpleName());
			print(activity.getWindow().getDecorView(), "  ");
		}

		private static void print(View v, String indent) {
			// An invisible view is skipped together with all of its children, so nothing hidden is
			// printed.
			if (v.getVisibility() != View.VISIBLE) {
				return;
			}
			if (v instanceof TextView) {
				TextView t = (TextView) v;
				// A view with an id of 0 or less prints an empty name; otherwise its id's resource
				// entry name is printed. An empty text falls back to the hint, which is marked as
				// such.
				String id = v.getId() > 0 ? v.getResources().getResourceEntryName(v.getId()) : "";
				System.out.println(indent + v.getClass().getSimpleName() + " " + id + ": "
						+ (t.getText().length() > 0 ? t.getText() : "(hint) " + t.getHint()));
			}
			if (v instanceof ViewGroup) {
				for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
					// Children get the same indent, so the output is a flat list in tree order
					// rather than a nested outline.
					print(((ViewGroup) v).getChildAt(i), indent);
				}
			}
		}
	}
}
