package net.calririo.student;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Request;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import standin.StandInServer;

/**
 * Starts the server stand-in and launches the app under Robolectric as Android's launcher would:
 * the launcher activity is resolved from the manifest, started, the main looper run, and each
 * screen it opens followed; then prints what the screen shows. See README.
 */
public class LaunchApp {

	public static void main(String[] args) throws Exception {
		StandInServer server = new StandInServer(new File(StandInServer.SEED)).start(StandInServer.PORT);
		Result result = new JUnitCore().run(Request.method(Launch.class, "launch"));
		for (Failure f : result.getFailures()) {
			System.err.println(f.getTrace());
		}
		server.stop();
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@RunWith(RobolectricTestRunner.class)
	public static class Launch {
		@Test
		public void launch() throws Exception {
			String pkg = RuntimeEnvironment.getApplication().getPackageName();
			Intent intent = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(pkg);
			Activity activity = Robolectric.buildActivity(
					Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
			for (int step = 0; step < 10; step++) {
				long until = System.currentTimeMillis() + 1500;
				while (System.currentTimeMillis() < until) {
					shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
					Thread.sleep(20);
				}
				Intent next = shadowOf(activity).getNextStartedActivity();
				if (next == null || next.getComponent() == null) {
					break;
				}
				System.out.println(activity.getClass().getSimpleName() + " opened " + next.getComponent().getShortClassName());
				activity = Robolectric.buildActivity(
						Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
			}
			System.out.println("screen: " + activity.getClass().getSimpleName());
			print(activity.getWindow().getDecorView(), "  ");
		}

		private static void print(View v, String indent) {
			if (v.getVisibility() != View.VISIBLE) {
				return;
			}
			if (v instanceof TextView) {
				TextView t = (TextView) v;
				String id = v.getId() > 0 ? v.getResources().getResourceEntryName(v.getId()) : "";
				System.out.println(indent + v.getClass().getSimpleName() + " " + id + ": "
						+ (t.getText().length() > 0 ? t.getText() : "(hint) " + t.getHint()));
			}
			if (v instanceof ViewGroup) {
				for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
					print(((ViewGroup) v).getChildAt(i), indent);
				}
			}
		}
	}
}
