/*
 * Plays video on a GL surface in landscape: a cloud recording when the intent carries a
 * CloudVideoInfo, or a live camera stream otherwise. onStart calls doplay, which routes cloud
 * playback through the playback callback (here the activity itself) to onPlayback. Live playback
 * goes to startRealStream with the PersonManager login handle. Both paths hand an InitStreamParams
 * to the PlayVideoUtil singleton. For recordings, progress callbacks fill the elapsed and total
 * time labels and the seek bar, counted in seconds, and releasing the seek bar sends a percentage
 * seek request.
 */
package net.calririo.student;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.zentalix.yuanjian.family.Utils.Constants.PlayType;
import com.zentalix.yuanjian.family.Utils.PDialogListener;
import com.zentalix.yuanjian.family.Utils.PersonManager;
import com.zentalix.yuanjian.family.Utils.PlayVideoUtil;
import com.zentalix.yuanjian.family.Utils.ToolUtils;
import com.zentalix.yuanjian.family.Utils.gl2.VideoGlSurfaceView;
import com.zentalix.yuanjian.family.Utils.req.InitStreamParams;
import com.zentalix.yuanjian.family.Utils.req.SeekVodRequest;
import com.zentalix.yuanjian.family.Utils.req.StopCloudVodRequest;

import net.calririo.entities.CloudVideoInfo;
import net.calririo.interfaces.OnPlaybackListeners;

/**
 * @Description 播放视频界面
 */
public class TGVideoPlayActivity extends Activity implements
		OnPlaybackListeners, OnClickListener {
	protected VideoGlSurfaceView surfaceview;
	protected String ipcId;
	/**
	 * Set by doplay and cleared by the pause button and back press; onPause stops the player only
	 * while it is true.
	 */
	protected boolean isplaying = false;
	private OnPlaybackListeners playbackCallback;
	protected PlayType playType = PlayType.CLOUDPLAY;

	private CloudVideoInfo info;
	private int fileId;
	private SeekBar vod_seekbar;
	private TextView tv_has_played, tv_duration;
	private ImageButton btn_play;
	/**
	 * Total length in seconds, taken from the first file_time report. 0 means not yet known, and
	 * seeking is ignored until then.
	 */
	private int totalS = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.activity_tg_player);
		initView();
		LinearLayout bottombar = (LinearLayout) findViewById(R.id.ll_player_bottombar);
		ipcId = getIntent().getStringExtra("ipc_id");
		info = (CloudVideoInfo) getIntent().getSerializableExtra(
				"CloudVideoInfo");
		if(info != null){
			fileId = info.getId();
		}else{
			// Without a recording, the activity plays the live stream and hides the bottom bar.
			playType = PlayType.REALPLAY;
			bottombar.setVisibility(View.GONE);
		}

		// Must be set before onStart, which calls doplay; otherwise the cloud branch there would
		// do nothing.
		setPlaybackCallback(this);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		if (isplaying) {
			// super.onBackPressed finishes the activity first; the player is then stopped only if
			// it is still playing.
			PlayVideoUtil.getInstance().stopPlay();
			isplaying = false;
		}
	}

	private void initView() {
		surfaceview = (VideoGlSurfaceView) findViewById(R.id.surface);

		tv_has_played = (TextView) findViewById(R.id.tv_has_played);
		tv_duration = (TextView) findViewById(R.id.tv_duration);

		vod_seekbar = (SeekBar) findViewById(R.id.vod_seekbar);
		vod_seekbar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				if (totalS > 0) {
					// Seek bar progress is in seconds, since its max is totalS, but the request
					// wants a percentage, truncated by integer division. For example, 150 s of a
					// 600 s file gives 25.
					int progress = seekBar.getProgress() * 100 / totalS;
					SeekVodRequest request = new SeekVodRequest();
					request.setSeekTime("");
					request.setFilePercent(progress);
					PersonManager.getPersonManager().doSeekVod(request,
							new PDialogListener());
				}
			}
		});

		btn_play = (ImageButton) findViewById(R.id.btn_play);
		btn_play.setOnClickListener(this);
	}
	
	@Override
	protected void onResume() {
		int orientation = this.getRequestedOrientation();
		if (orientation != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
			// Forces landscape each time the activity resumes, before the superclass call.
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
		super.onResume();
	}

	private void stopPlay() {
		StopCloudVodRequest request = new StopCloudVodRequest();

		PersonManager.getPersonManager().doStopCloudVod(request,
				new PDialogListener());
	}

	private void startRealStream(int loginId, String ipcId, int isSubStream) {
		if (ToolUtils.isNetworkAvailable(this)) {
			InitStreamParams params = new InitStreamParams();
			params.setActivity(this);
			params.setLoginHandle(loginId);
			params.setIpcId(ipcId);
			// doplay always passes 1 here.
			params.setCid(isSubStream);
			params.setSurface(surfaceview);
			params.setStreamType(playType);

			PlayVideoUtil.getInstance().init(params,
					new PlayVideoUtil.CallBackInterface() {
						@Override
						public void callBack(final int result) {
						}

						@Override
						public void callBackProgress(String playState,
								int progress) {
						}
					}, playType);
		} else {
			Toast.makeText(this, "请检查网络设置", Toast.LENGTH_SHORT).show();
		}
	}

	protected void doplay() {
		isplaying = true;
		switch (playType) {
		case CLOUDPLAY:
			if (playbackCallback != null) {
				playbackCallback.onPlayback();
			}
			break;
		default: {
			int loginId = PersonManager.getPersonManager().getLoginHandle();
			// A login handle of -1 skips the live stream without telling the user.
			if (loginId != -1) {
				startRealStream(loginId, ipcId, 1);
			}
			break;
		}
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		doplay();
	}

	@Override
	protected void onPause() {
		if (isplaying) {
			PlayVideoUtil.getInstance().stopPlay();
		}
		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}
	
	public OnPlaybackListeners getPlaybackCallback() {
		return playbackCallback;
	}

	public void setPlaybackCallback(OnPlaybackListeners playbackCallback) {
		this.playbackCallback = playbackCallback;
	}

	@Override
	public void onPlayback() {
		if (ToolUtils.isNetworkAvailable(this)) {
			InitStreamParams params = new InitStreamParams();
			params.setActivity(this);
			params.setSurface(surfaceview);
			params.setStreamType(playType);

			params.setFileId(fileId);
			params.setIpcId(ipcId);
			params.setCid(1);

			PlayVideoUtil.getInstance().init(params,
					new PlayVideoUtil.CallBackInterface() {
						@Override
						public void callBack(final int result) {
						}

						@Override
						public void callBackProgress(String playState,
								final int value) {
							// View updates are posted through runOnUiThread so they work from
							// whatever thread delivers the callback. play_file_time carries the
							// elapsed seconds: 3725 becomes 01:02:05 and moves the seek bar to
							// 3725.
							if ("play_file_time".equals(playState)) {
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										int hour = value / 3600;
										int minute = (value % 3600) / 60;
										int seconds = value % 60;

										String h = hour + "";
										if (hour < 10) {
											h = "0" + hour;
										}
										String mi = minute + "";
										if (minute < 10) {
											mi = "0" + minute;
										}
										String se = seconds + "";
										if (seconds < 10) {
											se = "0" + seconds;
										}

										tv_has_played.setText(h + ":" + mi
												+ ":" + se);
										vod_seekbar.setProgress(value);
									}
								});
							} else if ("play_finished"
									.equals(playState)) {
								// Only a finished report with value 0 closes the activity; other
								// values are ignored.
								if (value == 0) {
									finish();
								}
							} else if ("file_time"
									.equals(playState)) {
								// Only the first duration report is taken; it sets the total label
								// and the seek bar's maximum.
								if (totalS == 0) {
									runOnUiThread(new Runnable() {
										@Override
										public void run() {
											Log.e("player_log", "value========"
													+ value);
											totalS = value;
											tv_duration
													.setText(getTotalTime(totalS));
											vod_seekbar.setMax(totalS);
										}
									});
								}
							}
						}
					}, playType);
		} else {
			Toast.makeText(this, "请检查网络", Toast.LENGTH_SHORT).show();
		}
	}

	private String getTotalTime(int totalTime) {
		// Uses the same hh:mm:ss formatting as the elapsed label. Hours of 100 or more print with
		// three digits, so 360000 gives 100:00:00.
		int hour = totalTime / 3600;
		int minute = (totalTime % 3600) / 60;
		int seconds = totalTime % 60;

		String h = hour + "";
		if (hour < 10) {
			h = "0" + hour;
		}
		String mi = minute + "";
		if (minute < 10) {
			mi = "0" + minute;
		}
		String se = seconds + "";
		if (seconds < 10) {
			se = "0" + seconds;
		}
		return h + ":" + mi + ":" + se;
	}

	@Override
	public void onClick(View v) {
		// The pause branch stops the cloud VOD. The play branch changes the icon and starts
		// playback again.
		if (v == btn_play) {
			if(isplaying){
				btn_play.setImageResource(R.drawable.phone_video_icon_pause);
				isplaying = false;
				stopPlay();
			}else{
				btn_play.setImageResource(R.drawable.phone_video_icon_play);
				// doplay sets isplaying again, so the next tap takes the stopping branch.
				doplay();
			}
		}
	}
}
