package net.calririo.student;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.File;
import java.util.concurrent.Callable;

import standin.StandInServer;

/** Starts the server stand-in for a test and runs the main looper until a condition holds. */
public final class AppTestSupport {

	private AppTestSupport() {
	}

	/** A fresh stand-in seeded from stubs/standin/seed.json on the manifest's port. */
	public static StandInServer startServer() throws Exception {
		return new StandInServer(new File(StandInServer.SEED)).start(StandInServer.PORT);
	}

	/** Idles the main looper (where loopj, Volley and handlers deliver) until the condition holds. */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		long deadline = System.currentTimeMillis() + 15000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > deadline) {
				throw new AssertionError("timed out waiting");
			}
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}
}
