// Stand-in for the Vitamio player (io.vov.vitamio.widget.VideoView): Android's own VideoView, taking Vitamio's
// listener types and starting playback once the video is prepared, as Vitamio's view does.
package io.vov.vitamio.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;

import io.vov.vitamio.MediaPlayer;

public class VideoView extends android.widget.VideoView {

	public VideoView(Context context) {
		super(context);
	}

	public VideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** Network buffer size in KB; Android's player manages its own buffer, so it is only logged. */
	public void setBufferSize(int bufSize) {
		Log.d("VideoView", "buffer size asked: " + bufSize + "KB");
	}

	public void setOnPreparedListener(final MediaPlayer.OnPreparedListener l) {
		super.setOnPreparedListener(new android.media.MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(android.media.MediaPlayer mp) {
				// Each callback gets a new wrapper around the same Android player, whereas Vitamio
				// hands over its one MediaPlayer object.
				l.onPrepared(new MediaPlayer(mp));
			}
		});
	}

	public void setOnCompletionListener(final MediaPlayer.OnCompletionListener l) {
		super.setOnCompletionListener(new android.media.MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(android.media.MediaPlayer mp) {
				l.onCompletion(new MediaPlayer(mp));
			}
		});
	}

	public void setOnErrorListener(final MediaPlayer.OnErrorListener l) {
		super.setOnErrorListener(new android.media.MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(android.media.MediaPlayer mp, int what, int extra) {
				return l.onError(new MediaPlayer(mp), what, extra);
			}
		});
	}

	@Override
	public void setVideoPath(String path) {
		super.setVideoPath(path);
		start();
	}
}
