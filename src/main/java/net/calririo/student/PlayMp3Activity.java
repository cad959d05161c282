/*
 * Plays one audio file from a URL given in the intent, showing its title, elapsed time, total
 * length and a seek bar. Player is handed the seek bar and elapsed-time view; this activity turns
 * finished drags into seeks, toggles play and pause through isPlay, and answers Player's
 * end-of-play callback by switching the button back to play. Playback starts in onCreate and is
 * stopped in onDestroy.
 */
package net.calririo.student;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import net.calririo.commcode.Player;

/**
 * 显示播放语音的
 */
public class PlayMp3Activity extends Activity implements SeekBar.OnSeekBarChangeListener, View.OnClickListener, Player.PlayOverListener{
	private TextView tvTitle, hasPlayTime, allTime;
	private ImageView btnPlay;
	private SeekBar playSeekBar;
	private Player mPlayer;
	private int progress;
	/**
	 * Starts true because onCreate begins playback at once; each button press flips it.
	 */
	private boolean isPlay = true; // 是否正在播放
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_play_mp3);

		hasPlayTime = (TextView) findViewById(R.id.time_has_play);
		allTime = (TextView) findViewById(R.id.time_all);
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		playSeekBar = (SeekBar)findViewById(R.id.play_seek_bar);
		playSeekBar.setOnSeekBarChangeListener(this);
		
		mPlayer = new Player(playSeekBar, hasPlayTime);
		mPlayer.setPlayOverListener(this);
		
		Intent intent = getIntent();
		String url = intent.getStringExtra("url");
		String filename = intent.getStringExtra("name");
		mPlayer.playUrl(url);
		tvTitle.setText(filename);
		
		btnPlay = (ImageView)findViewById(R.id.btn_play);
		btnPlay.setOnClickListener(this);
		if (isPlay) {
			btnPlay.setImageResource(R.drawable.btn_mp3_pause);
		} else {
			btnPlay.setImageResource(R.drawable.btn_mp3_play);
		}
		
		findViewById(R.id.ivBack).setOnClickListener(this);
		
		// 已获取到文件播放时长
		int msec = mPlayer.getDuration();
		// The bar's range is the duration in milliseconds, so bar position and playback position
		// share one unit.
		playSeekBar.setMax(msec);
		// Splits milliseconds into hours, minutes and seconds: 3,725,000 ms gives 3725 s, 62 min
		// and 1 h, then remainders of 5 s and 2 min, shown as 01:02:05.
		int s = msec  / 1000;
		int m = s / 60;
		int h = m / 60;
		s = s % 60;
		m = m % 60;
		
		allTime.setText(String.format("%02d:%02d:%02d", h, m, s));
	}

	@Override
	protected void onDestroy() {
		if (mPlayer != null) {
			mPlayer.stop();
		}
		super.onDestroy();
	}

	/**
	 * Only stores the target position; the seek itself waits for release in onStopTrackingTouch,
	 * so a drag does not seek on every step.
	 */
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// This maps the bar position back to milliseconds; the product is computed as a long so
		// it stays correct when progress times duration goes past Integer.MAX_VALUE.
		this.progress = (int) ((long) progress * mPlayer.mediaPlayer.getDuration()
				/ seekBar.getMax());

	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		// Seeks once, to the last position computed while dragging.
		mPlayer.mediaPlayer.seekTo(progress);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_play:
			if (!isPlay) {
				btnPlay.setImageResource(R.drawable.btn_mp3_pause);
				if (mPlayer != null) {
					mPlayer.start();
				}
			} else {
				mPlayer.pause();
				btnPlay.setImageResource(R.drawable.btn_mp3_play);
			}
			// Flipped after the branch runs, so it matches the state the button now shows.
			isPlay = !isPlay;
			break;
		case R.id.ivBack:
			this.finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void toTellView() {
		isPlay = false;
		mPlayer.pause();
		btnPlay.setImageResource(R.drawable.btn_mp3_play);
	}
}
