// Stand-in for the Vitamio player (io.vov.vitamio.LibsChecker). The player hands on to Android's own
// VideoView/MediaPlayer, which need no native libraries to be unpacked, so the check only requires a live screen.
package io.vov.vitamio;

import android.app.Activity;

public class LibsChecker {
	public static boolean checkVitamioLibs(Activity activity) {
		// Unlike Vitamio, never starts an unpacking screen.
		return activity != null && !activity.isFinishing();
	}
}
