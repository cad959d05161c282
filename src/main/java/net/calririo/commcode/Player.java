/*
 * Wraps one MediaPlayer and drives a SeekBar and an elapsed-time label through a Handler on the
 * main looper. playUrl resets the player, prepares the source synchronously and calls start, which
 * posts progressTask. The task refreshes the views and reposts itself every second while the
 * player is playing. pause, stop and completion remove the task, and stop also releases the player
 * and clears the field.
 */
package net.calririo.commcode;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.SeekBar;
import android.widget.TextView;

/**
 * @ClassName: Player
 * @Description: 带进度条的 MediaPlayer 封装：playUrl 同步准备后开始播放（之后即可取时长），
 * 播放中每秒把进度写到 SeekBar（按 SeekBar 的 max 折算）和已播时间（HH:mm:ss）；
 * 播放结束回调 PlayOverListener.toTellView。
 */
public class Player implements MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnCompletionListener {

	private static final String TAG = "Player";

	public MediaPlayer mediaPlayer;
	private final SeekBar skbProgress;
	private final TextView tvPlayed;
	private PlayOverListener playOverListener;
	private final Handler handler = new Handler(Looper.getMainLooper());

	/**
	 * Runs right away when posted, then stops rescheduling itself once the player is no longer
	 * playing.
	 */
	private final Runnable progressTask = new Runnable() {
		@Override
		public void run() {
			updateProgress();
			if (mediaPlayer != null && mediaPlayer.isPlaying()) {
				handler.postDelayed(this, 1000);
			}
		}
	};

	public interface PlayOverListener {
		void toTellView();
	}

	public Player(SeekBar skbProgress, TextView tvPlayed) {
		this.skbProgress = skbProgress;
		this.tvPlayed = tvPlayed;
		try {
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mediaPlayer.setOnBufferingUpdateListener(this);
			mediaPlayer.setOnCompletionListener(this);
		} catch (Exception e) {
			Log.e(TAG, "init", e);
		}
	}

	public void setPlayOverListener(PlayOverListener listener) {
		this.playOverListener = listener;
	}

	/** 播放地址（网络地址或本地路径）；准备失败时不播放 */
	public void playUrl(String url) {
		try {
			mediaPlayer.reset();
			mediaPlayer.setDataSource(url);
			// prepare blocks until the source is ready, which is why getDuration works as soon as
			// playUrl returns.
			mediaPlayer.prepare();
			start();
		} catch (Exception e) {
			Log.e(TAG, "playUrl " + url, e);
		}
	}

	/** 总时长（毫秒），未准备好时为 0 */
	public int getDuration() {
		try {
			return Math.max(0, mediaPlayer.getDuration());
		} catch (Exception e) {
			return 0;
		}
	}

	public void start() {
		try {
			mediaPlayer.start();
		} catch (IllegalStateException e) {
			Log.e(TAG, "start", e);
		}
		// Removing the task first keeps repeated start calls from running two one-second chains
		// side by side.
		handler.removeCallbacks(progressTask);
		handler.post(progressTask);
	}

	public void pause() {
		try {
			if (mediaPlayer.isPlaying()) {
				mediaPlayer.pause();
			}
		} catch (IllegalStateException e) {
			Log.e(TAG, "pause", e);
		}
		handler.removeCallbacks(progressTask);
	}

	/** 停止并释放播放器 */
	public void stop() {
		handler.removeCallbacks(progressTask);
		if (mediaPlayer != null) {
			try {
				mediaPlayer.stop();
			} catch (IllegalStateException e) {
			}
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}

	private void updateProgress() {
		if (mediaPlayer == null) {
			return;
		}
		int position = mediaPlayer.getCurrentPosition();
		int duration = mediaPlayer.getDuration();
		if (duration > 0 && skbProgress != null) {
			// The long cast keeps max times position from overflowing an int. For example, max 100
			// with 30000 ms played of 120000 ms gives 25.
			skbProgress.setProgress((int) ((long) skbProgress.getMax() * position / duration));
		}
		if (tvPlayed != null) {
			int s = position / 1000;
			// Shows elapsed time in hours, minutes and seconds; for example, 3725000 ms is 3725 s
			// and shows as 01:02:05.
			tvPlayed.setText(String.format("%02d:%02d:%02d", s / 3600, s / 60 % 60, s % 60));
		}
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		handler.removeCallbacks(progressTask);
		// One last refresh, so the views show the final position after the task has been removed.
		updateProgress();
		if (playOverListener != null) {
			playOverListener.toTellView();
		}
	}

	@Override
	public void onBufferingUpdate(MediaPlayer mp, int bufferingProgress) {
		if (skbProgress != null) {
			// Buffering arrives as a percentage and is scaled to the bar's max; for example, 40
			// with max 200 gives 80.
			skbProgress.setSecondaryProgress(skbProgress.getMax() * bufferingProgress / 100);
		}
	}
}
