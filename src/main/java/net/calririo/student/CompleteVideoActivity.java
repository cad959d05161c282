/*
 * Previews a recorded video before it is sent: it shows a thumbnail and the size passed in the
 * Intent, and plays the file on a SurfaceView with a seconds countdown. The MediaPlayer exists
 * only between surfaceCreated and surfaceDestroyed, where it is prepared synchronously and later
 * released, so the play, back and send handlers rely on the surface being alive. Back leaves the
 * screen, deleting the file when the video type is 0, while send returns result code 36 and keeps
 * the file.
 */
package net.calririo.student;

import android.app.Activity;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;

import net.calririo.utils.FileManager;

public class CompleteVideoActivity extends Activity implements SurfaceHolder.Callback{

	private String videoPath;
	private Button img_back;
	private Button img_send_btn;
	private TextView videoSize_text;
	private TextView videoTime_text;
	private ImageView video_thumbNail;//视频缩略图
	private ImageView play_imgView;
	private SurfaceView mSurfaceView;
	private SurfaceHolder mSurfaceHolder;
	private MediaPlayer mMediaPlayer;
	private String videoTime = "";
	private String videoSize = "";
	private static final int MAX_WIDTH = 240;
	private static final int MAX_HEIGHT = 320;
	int videotype = 0;
	/**
	 * count holds the remaining whole seconds shown by the countdown; it starts at the duration
	 * divided by 1000 and is reset to that on completion.
	 */
	int count = 0;
	private String currentTime = "";
	boolean isPlaying = false;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.complete_video);
		// 检查文件夹是否存在，不存在则创建
		File appDir = new File(FileManager.SDPATH_VIDEO);
		// mkdirs also creates any missing parent folders; its result is not checked.
		if (!appDir.exists() || !appDir.isDirectory()) {
			appDir.mkdirs();
		}

		Bundle bundle = this.getIntent().getExtras();
		videoPath = bundle.getString("THE_PATH_OF_VIDEO");
		videoSize = bundle.getString("THE_SIZE_OF_VIDEO");
		videotype = bundle.getInt("VIDEOTYPE");
		initFindViews();
		initVideoThumbNail();
		videoSize_text.setText(videoSize);
		// 获取SurfaceHolder对象
		mSurfaceHolder = mSurfaceView.getHolder();
		// 设置SurfaceHolder对象的回调方法
		mSurfaceHolder.addCallback(this);
		// 设置SurfaceHolder对象的类型
		mSurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

		initViewsEvents();
	}

	public void initFindViews() {
		videoSize_text = (TextView) findViewById(R.id.txt_videoSize);
		videoTime_text = (TextView) findViewById(R.id.txt_videoTime);
		mSurfaceView = (SurfaceView) findViewById(R.id.surface_play);
		video_thumbNail = (ImageView) findViewById(R.id.img_video_thumbNail);
		video_thumbNail.setVisibility(View.VISIBLE);
		play_imgView = (ImageView) findViewById(R.id.play_video);
		play_imgView.setVisibility(View.VISIBLE);
		img_back = (Button) findViewById(R.id.img_camera_close);
		img_send_btn = (Button) findViewById(R.id.img_sure);
	}

	private void initViewsEvents() {
		play_imgView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Starting playback hides the thumbnail and play icon and starts the countdown
				// runnable, which then reposts itself each second until a handler removes it.
				if(!mMediaPlayer.isPlaying()){
					video_thumbNail.setVisibility(View.GONE);
					play_imgView.setVisibility(View.INVISIBLE);
					mMediaPlayer.start();
					timeHandler.post(myRunnable);
					isPlaying = true;
				}
			}
		});
		img_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Back pauses instead of stopping, then exitPage releases the player anyway.
				if(mMediaPlayer!=null&&mMediaPlayer.isPlaying()){
					mMediaPlayer.pause();
					timeHandler.removeCallbacks(myRunnable);
					play_imgView.setVisibility(View.VISIBLE);
				}
				exitPage();
			}
		});
		img_send_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(mMediaPlayer.isPlaying()){
					mMediaPlayer.stop();
					timeHandler.removeCallbacks(myRunnable);
					play_imgView.setVisibility(View.VISIBLE);
				}
				// Result 36 is returned with no data Intent, and unlike back the file is not
				// deleted.
				setResult(36);
				finish();
			}
		});
	}

	private void exitPage() {
		// Only type 0 deletes the file at videoPath; other types leave it in place.
		if (videotype == 0) {// 删除转换文件
			FileManager.deleteGeneratedFile(videoPath);
		}
		releaseMediaPlayer();
		finish();
	}

	public void initVideoThumbNail() {
		Bitmap b = ThumbnailUtils.createVideoThumbnail(videoPath, MediaStore.Video.Thumbnails.MINI_KIND);
		video_thumbNail.setScaleType(ImageView.ScaleType.CENTER_CROP);
		video_thumbNail.setImageBitmap(b);

	}

	@Override 
    public boolean onKeyDown(int keyCode, KeyEvent keyevent) { 
        // Handles the back key like the back button and returns false for every key without
        // calling super.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
			// 点击返回键
        	if(mMediaPlayer.isPlaying()){
        		mMediaPlayer.pause();
        		timeHandler.removeCallbacks(myRunnable);
        		play_imgView.setVisibility(View.VISIBLE);
        	}
			exitPage();
		}
        return false; 
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,int height) {
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// A new player is built each time the surface appears; errors from setDataSource or
		// prepare are only printed, and the duration and time label are still read afterwards.
		mMediaPlayer = new MediaPlayer();
		mMediaPlayer.reset();
		mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		try {
			mMediaPlayer.setDataSource(videoPath);
			mMediaPlayer.setDisplay(mSurfaceHolder);
			mMediaPlayer.prepare();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		videoTime = FileManager.getVideoFileTime(mMediaPlayer, videoPath);
		videoTime_text.setText(videoTime);
		// Duration is in milliseconds, so 12500 gives count 12 and the countdown shows 0:12 first.
		count = mMediaPlayer.getDuration()/1000;
		mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				count = mMediaPlayer.getDuration()/1000;
				videoTime_text.setText(videoTime);
				timeHandler.removeCallbacks(myRunnable);
				play_imgView.setVisibility(View.VISIBLE);
				isPlaying = false;
				video_thumbNail.setVisibility(View.VISIBLE);
				play_imgView.setVisibility(View.VISIBLE);
			}
		});
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// The surface is gone, so playback is stopped and the player released; a new one is
		// created if the surface comes back.
		if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
			mMediaPlayer.stop();
			timeHandler.removeCallbacks(myRunnable);
			isPlaying = false;
			video_thumbNail.setVisibility(View.VISIBLE);
			play_imgView.setVisibility(View.VISIBLE);
		}
		releaseMediaPlayer();
	}
	
	 @Override
	    protected void onDestroy() {
		 super.onDestroy();
		 releaseMediaPlayer();
	}

	public void releaseMediaPlayer() {
        // The field is null after release, so calls from exitPage, surfaceDestroyed and onDestroy
        // in any order release the player once.
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }

	 
	 Handler timeHandler = new Handler();
	 MyRunnable myRunnable = new MyRunnable();
	 
	 /** 每秒刷新一次剩余播放时间 **/
	 class MyRunnable implements Runnable{

		 @Override
		 public void run() {
		 // Formats seconds as 0:ss with a zero pad below 10, so 12 gives 0:12 and 7 gives 0:07,
		 // decrementing after each use; once count reaches 0 it stays at 0:00.
		 if(count>=10){
			 currentTime ="0:" + count--;
		 }else if(count>0){
			 currentTime ="0:0" + count--;
		 }else{
			 currentTime ="0:00";
		 }
		 videoTime_text.setText(currentTime);
		 // Reposts itself every 1000 ms, so it keeps running until removeCallbacks is called on
		 // completion, back, send or surface loss.
		 timeHandler.postDelayed(myRunnable, 1000);
			 
		 }
		 
	 }
}
