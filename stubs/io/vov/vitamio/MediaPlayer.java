// Stand-in for the Vitamio player (io.vov.vitamio.MediaPlayer): wraps Android's own android.media.MediaPlayer,
// with Vitamio's listener interfaces.
package io.vov.vitamio;

import android.media.PlaybackParams;
import android.os.Build;
import android.util.Log;

public class MediaPlayer {

	public interface OnPreparedListener {
		void onPrepared(MediaPlayer mp);
	}

	public interface OnCompletionListener {
		void onCompletion(MediaPlayer mp);
	}

	public interface OnErrorListener {
		boolean onError(MediaPlayer mp, int what, int extra);
	}

	private final android.media.MediaPlayer player;

	/**
	 * Wraps an existing Android player, whereas Vitamio's constructor takes a Context.
	 */
	public MediaPlayer(android.media.MediaPlayer player) {
		this.player = player;
	}

	/** Sets the playback rate (1.0 normal); changing it needs Android 6.0, older systems keep normal speed. */
	public void setPlaybackSpeed(float speed) {
		if (Build.VERSION.SDK_INT >= 23) {
			try {
				PlaybackParams params = player.getPlaybackParams();
				if (params.getSpeed() != speed) {
					player.setPlaybackParams(params.setSpeed(speed));
				}
			} catch (RuntimeException e) {
				Log.w("MediaPlayer", "playback speed not changed: " + e);
			}
		}
	}
}
