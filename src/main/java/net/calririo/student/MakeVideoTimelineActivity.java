/*
 * Records a portrait video of at most about 20 seconds from the camera, or takes one picked from a
 * local album, and hands its path, length and size to GrowupWritemsgActivity. The surface
 * callbacks open the camera and post message 4386, which surfaceHandler turns into a rotated
 * preview. Tapping record sets outVideoPath, configures a MediaRecorder and starts it through
 * message 4403, and MyRunnable counts down once a second. A time-out or second tap runs
 * stopRecording, then CompleteVideoActivity opens with request 36. Most methods share
 * isPreviewRunning, count, outVideoPath, currentTime, videoSize and the camera and recorder
 * objects.
 */
package net.calririo.student;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.CamcorderProfile;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

import net.calririo.utils.FileManager;
import net.calririo.utils.HomeWatcher;
import net.calririo.utils.Utils;

/** 
 * 拍摄视频
 */  
@TargetApi(Build.VERSION_CODES.GINGERBREAD_MR1)
public class MakeVideoTimelineActivity extends Activity implements View.OnClickListener, SurfaceHolder.Callback{  
	ImageButton btn_takevideo;
	ImageView img_play, img_camera_flash, img_camera_close, img_trans_camera;
	TextView txt_video_time;
	Button img_find_video;
	//全局变量
	public String currentTime;//当前视频长度
	public String videoSize;//当前视频大小
	public String outVideoPath; //当前拍摄视频的路径
	SurfaceView surfaceView; //显示视频的SurfaceView
	private SurfaceHolder mSurfaceHolder;
	private MediaRecorder mMediaRecorder; 	//录制视频的类
	private Camera camera;                	// 相机
	/**
	 * Index of the camera used for switching. initFindViews sets it to the last back-facing
	 * camera, and trans_camera advances it modulo cameraNum.
	 */
	private int cameraCurrentId;
	private MediaPlayer mMediaPlayer; 		//播放 视频的类
	Handler timeHandler = new Handler();  	//计时Handler
	MyRunnable myRunnable = new MyRunnable();
	/**
	 * Seconds ticked since the last recording began, raised by MyRunnable and never reset on stop.
	 * stopRecording copies it into currentTime, and count > 0 makes close and back ask before
	 * leaving.
	 */
	int count;
	/**
	 * Set true only in onClick after startRecording succeeds. The stop paths, the pause path and
	 * message 4386 set it back to false.
	 */
	private boolean isPreviewRunning = false;//记视频是否在录制。
	private boolean isEnded = false;
	private final int maxDurationInMs = 20*1000;
	private HomeWatcher mHomeWatcher;		// 监听手机 home 键
	
	int cameraNum = 0;	/* number of cameras */

	/**
	 * Posted on timeHandler, which was created on the main thread, so each tick can touch views.
	 * The label shows 20 - count: the first tick (count 0) shows "00:20" and count 13 shows
	 * "00:07". After the count-20 tick shows "00:00", the next tick, about 21 s in, takes the stop
	 * branch.
	 */
	class MyRunnable implements Runnable {
		
		@Override
		public void run() {
			
			if( count <= 20 ){
				// Ticks run at about 0 s, 1 s and 2 s, so the record button is usable again about
				// two seconds after starting.
				if(count == 2){
					btn_takevideo.setEnabled(true);
				}
				int callTime = 20 - count;
				if(callTime<10){
					txt_video_time.setText("00:0" + callTime);
				}else{
					txt_video_time.setText("00:" + callTime);
				}
				
				count++;
				timeHandler.postDelayed(myRunnable, 1000);
			}else{
				// Time-limit path: stopRecording stores "21" as currentTime, and the play button
				// appears so the completion screen can be reopened.
				stopRecording();
				btn_takevideo.setImageDrawable(getResources().getDrawable(R.drawable.video_normal));
				txt_video_time.setVisibility(View.GONE);
				img_play.setVisibility(View.VISIBLE);
				isPreviewRunning = false;
				isEnded = true;
				timeHandler.removeCallbacks(myRunnable);
				img_camera_close.setEnabled(true);
				Intent intent =  turnToCompleteIntent();
				startActivityForResult(intent, 36);
			}
		}
	}
	AlertDialog alertDialogBack = null;
	/**
	 * 启动Activity 回调
	 */
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	
		if (requestCode == 36 && resultCode == 36) {
			if (outVideoPath != null) {
				// The media scanner broadcast makes the new file visible to other media apps
				// before the path is forwarded.
				sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://"+ outVideoPath)));
			}
			Intent intent = new Intent(MakeVideoTimelineActivity.this,GrowupWritemsgActivity.class);
			intent.putExtra("SEND_ATTACH_TYPE", 1);
			intent.putExtra("THE_PATH_OF_ATTACH", outVideoPath);
			intent.putExtra("THE_TIME_OF_ATTACH", currentTime);
			intent.putExtra("THE_SIZE_OF_ATTACH", videoSize);
			startActivity(intent);
			finish();
		} else if (requestCode == 34 && resultCode == 34) {
			try {
				// If data or its extras are missing, the exception lands in the catch below and
				// only a toast is shown. An empty path forwards nothing.
				outVideoPath = data.getExtras().getString("THE_PATH_OF_ATTACH");
				if (!Utils.isEmptyString(outVideoPath)) {
					currentTime = data.getExtras().getString("THE_TIME_OF_ATTACH");
					videoSize = FileManager.getFileSize(outVideoPath);
					Intent intent = new Intent(MakeVideoTimelineActivity.this,GrowupWritemsgActivity.class);
					intent.putExtra("SEND_ATTACH_TYPE", 1);
					intent.putExtra("THE_PATH_OF_ATTACH", outVideoPath);
					intent.putExtra("THE_TIME_OF_ATTACH", currentTime);
					intent.putExtra("THE_SIZE_OF_ATTACH", videoSize);
					startActivity(intent);
					finish();
				}
			} catch (Exception e) {
				String info = getString(R.string.operate_exception_please_check);
				// A FileNotFoundException gets the file-deleted message; any other exception gets
				// the generic one.
				if (e instanceof FileNotFoundException) {
					info = getString(R.string.selected_file_deleted_or_readexception);
				}
				Toast.makeText(this, info,	Toast.LENGTH_SHORT).show();
			}
		}
	}
	/*
	* 获取路径
	*/
	private void getPicFromContent() {
		// External storage must be present before the picker intent from Utils is started with
		// request code 0.
		if (!FileManager.checkSDCardExist()) {
			Toast.makeText(this, R.string.no_sd_card, Toast.LENGTH_LONG).show();
			return;
		}
		Intent intent = Utils.getVideoFromSDCard(this);
		startActivityForResult(intent, 0);
	}
	
	
	@Override  
	protected void onCreate(Bundle savedInstanceState) {  
		super.onCreate(savedInstanceState);  
	    // Window features have to be requested before setContentView, or Android throws.
	    requestWindowFeature(Window.FEATURE_NO_TITLE);  
	    MobclickAgent.updateOnlineConfig(this);
	    setContentView(R.layout.make_video_camera);  
	    // initViewsEvent attaches listeners to the views found here, so this must run first.
	    initFindViews();
	    initViewsValue();
	    initViewsEvent();
	}  
	
	/**
	 * A new HomeWatcher is made on each resume and stopped in onPause. A Home press while
	 * recording keeps the clip through doStopRecordimg; if it runs before onPause,
	 * isPreviewRunning is already false and the discard branch there is skipped.
	 */
	private void initHomeWatch() {
		mHomeWatcher = new HomeWatcher(this);
		mHomeWatcher.setOnHomePressedListener(new HomeWatcher.OnHomePressedListener() {

			@Override
			public void onHomePressed() {
				if (isPreviewRunning) {
					doStopRecordimg();
				}
			}

			@Override
			public void onHomeLongPressed() {
				if (isPreviewRunning) {
					doStopRecordimg();
				}
			}
		});
		mHomeWatcher.startWatch();
	}

	@Override  
	protected void onResume() {  
		super.onResume();
		/** 监听 home 键 */
		initHomeWatch();
	}  
	
	@Override  
	protected void onPause() {  
		super.onPause();
		/** 停止监听 home 键 */
		if (mHomeWatcher != null) {
			mHomeWatcher.stopWatch();
		}
		// The camera can already be null here, because stopRecording and closeCamera release it.
		if (camera != null) {
			camera.stopPreview();
		}
		// Pausing mid-recording discards it: the recorder is stopped, the ticking cancelled and
		// the partial file deleted.
		if (isPreviewRunning) {
			stopRecording();
			isPreviewRunning = false;
			timeHandler.removeCallbacks(myRunnable);
			txt_video_time.setText("");
			FileManager.deleteGeneratedFile(outVideoPath);//delete the video has been recorded.
		}
		// img_play is hidden on each pause and is only shown again when a recording runs to the
		// time limit.
		img_play.setVisibility(View.GONE);
		MobclickAgent.onPause(this);
	}  
	
	@Override  
	protected void onDestroy() {  
		super.onDestroy();
		// Nulling the handler makes pending trans_camera threads skip their message
		// instead of touching a released camera.
		surfaceHandler = null;
		// The recorder is released before the camera. closeCamera then locks the camera back from
		// the recorder before releasing it.
		releaseMediaRecorder();
		closeCamera();
	}  
	
	/**
	 * 实例化View
	 */
	public void initFindViews() {
		img_camera_close = (ImageView)findViewById(R.id.img_camera_close);
		img_camera_flash = (ImageView)findViewById(R.id.img_camera_flash);
		img_find_video = (Button)findViewById(R.id.img_find_video);
		btn_takevideo = (ImageButton)findViewById(R.id.btn_takevideo);
		txt_video_time = (TextView)findViewById(R.id.txt_video_time);
		img_play = (ImageView)findViewById(R.id.img_play);
		surfaceView = (SurfaceView)findViewById(R.id.surfaceView); 
		
		try {
			// An Error from the camera queries is only printed. cameraNum then stays 0 if the
			// count call itself failed.
			cameraNum = Camera.getNumberOfCameras();
			Camera.CameraInfo camerainfo = new Camera.CameraInfo();
			for (int i = 0; i < cameraNum; i++) {
				Camera.getCameraInfo(i, camerainfo);
				// A facing value of 0 is a back camera. With camera 0 on the back and camera 1 on
				// the front, cameraCurrentId ends as 0.
				if (camerainfo.facing == 0){
					cameraCurrentId = i;
				}
			}
		} catch (Error e) {
			e.printStackTrace();
		}
		mSurfaceHolder = surfaceView.getHolder(); // 取得holder  
		mSurfaceHolder.addCallback(this); // holder加入回调接口  
		// Push buffers are needed for camera preview on older API levels; newer ones ignore the
		// type.
		mSurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);  
	}
	
	/**
	 * 初始化控件值
	 */
	public void initViewsValue() {
	}

	/**
	 * 初始化控件事件
	 */
	public void initViewsEvent() {
		img_camera_flash.setOnClickListener(this);
		btn_takevideo.setOnClickListener(this);
		img_play.setOnClickListener(this);
		img_camera_close.setOnClickListener(this);
		img_find_video.setOnClickListener(this);
	}
	
	/*
	* 点击事件对应方法
	*/
	@Override
	public void onClick(View v) {
		
		if (v.equals(this.img_trans_camera)) {
			trans_camera();
		}
		//闪光灯
		else if (v.equals(this.img_camera_flash)) {
			Camera.Parameters paro;
			paro = camera.getParameters();
			
			// A null flash mode means the camera has no flash, so the tap does nothing. OFF
			// switches to TORCH, which keeps the light on during video. Any other mode switches to
			// OFF.
			if (paro.getFlashMode() == null) {
				return;
			}else if(camera.getParameters().getFlashMode().equals(Camera.Parameters.FLASH_MODE_OFF)){
				paro.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
				camera.setParameters(paro);
				img_camera_flash.setBackgroundResource(R.drawable.camera_flash);
			}else{
				paro.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
				camera.setParameters(paro);
				img_camera_flash.setBackgroundResource(R.drawable.camera_flash);
			}
		}
		//生成视频
		else if (v.equals(this.btn_takevideo)) {
			if (!FileManager.checkSDCardExist()) {
				Toast.makeText(this, R.string.check_no_sdcard_please_enable_sdcard, Toast.LENGTH_SHORT).show();
				return;
			}
			// The first tap starts recording. Once MyRunnable re-enables the button, a second tap
			// stops it.
			if (!isPreviewRunning) {
				btn_takevideo.setImageDrawable(getResources().getDrawable(R.drawable.video_normal));
				File f = new File(FileManager.SDPATH_VIDEO);
				if (!f.exists()) {
					f.mkdirs();
				}
				// The path must be set before startRecording, because the recorder's output file
				// is read from it.
				outVideoPath = FileManager.SDPATH_VIDEO + Utils.getVideoFileName();
				try {
					// startRecording runs on this thread and always returns true. Failures
					// inside it reach this catch.
					startRecording();
					
					count = 0;
					timeHandler.post(myRunnable);
					btn_takevideo.setEnabled(false);
					isPreviewRunning = true;
					img_camera_close.setEnabled(false);
					img_camera_flash.setVisibility(View.GONE);
					txt_video_time.setVisibility(View.VISIBLE);
					
				}  catch (Exception e1) {
					e1.printStackTrace();
					// If starting fails, the partial file is removed, the UI is restored and the
					// activity closes.
					FileManager.deleteGeneratedFile(outVideoPath);//delete the video has been recorded.
					isPreviewRunning = false;
					if (camera != null) {
						camera.stopPreview();
					}
					timeHandler.removeCallbacks(myRunnable);
					img_camera_close.setEnabled(true);
					img_camera_flash.setVisibility(View.VISIBLE);
					Toast.makeText(this, "启动视频录制失败", Toast.LENGTH_SHORT).show();
					this.finish();
				}
			}else{
				doStopRecordimg();
			}
		} else if(v.equals(this.img_play)){
			// Reopens the completion screen with the path, length and size of the last finished
			// recording.
			startActivityForResult(turnToCompleteIntent(),36);
		} else if (v.equals(this.img_camera_close)) {
			// Because count is not reset after stopping, the confirmation also appears once a
			// recording has finished.
			if (count > 0) {
				String info = this.getString(R.string.lost_video);
				alertDialogBack = new AlertDialog.Builder(this)
				.setTitle(R.string.prompt)
				.setMessage(info)							
				.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener(){
					@Override
					public void onClick(DialogInterface dialog, int which) {
						alertDialogBack.dismiss();
					}
				}).setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				}).create();	
				alertDialogBack.show();									
			}else {
				this.finish();
			}
		} else if (v.equals(this.img_find_video)) {
			// A running recording is stopped and discarded before the album opens with request 34.
			if (isPreviewRunning) {
				stopRecording();
				isPreviewRunning = false;
				timeHandler.removeCallbacks(myRunnable);
				txt_video_time.setText("");
				FileManager.deleteGeneratedFile(outVideoPath);//delete the video has been recorded.
			}
			startActivityForResult(new Intent(this, VideoLocalAlbumActivity.class), 34);
		}
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Only the key-down of Back is handled here. The event is still passed to super
		// afterwards, whether or not a dialog was shown.
		if ( event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			if (count > 0) {
				String info = this.getString(R.string.lost_video);
				alertDialogBack = new AlertDialog.Builder(this)
				.setTitle(R.string.prompt)
				.setMessage(info)							
				.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener(){
					@Override
					public void onClick(DialogInterface dialog, int which) {
						alertDialogBack.dismiss();
					}
				}).setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Post-increment: with count 5, currentTime becomes "5" and count becomes
						// 6.
						currentTime = (count++)+"";
						try {
							// If a finished recording has already released the recorder, this
							// throws. The catch then finishes the activity and the file is kept.
							mMediaRecorder.stop();
							FileManager.deleteGeneratedFile(outVideoPath);//delete the video has been recorded.
						} catch (Exception e) {
							finish();
						}
						releaseMediaRecorder();				
						closeCamera();
						finish();
					}
				}).create();	
				alertDialogBack.show();
			}else{
				releaseMediaRecorder();				
				closeCamera();
				finish();
			}
		}
		return super.dispatchKeyEvent(event);
	}
	
	/**
	 * Bundles the path, the tick count as text and the size under the _VIDEO keys with VIDEOTYPE
	 * 0. The forward to GrowupWritemsgActivity uses _ATTACH keys instead.
	 */
	private Intent turnToCompleteIntent() {
		Intent intent = new Intent();
		intent.setClass(this, CompleteVideoActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("THE_PATH_OF_VIDEO", outVideoPath);
		bundle.putString("THE_TIME_OF_VIDEO", this.currentTime);
		bundle.putString("THE_SIZE_OF_VIDEO", this.videoSize);
		bundle.putInt("VIDEOTYPE", 0);
		intent.putExtras(bundle);
		return intent;
	}
	/*
	 * 停止录制
	 */
    public void stopRecording() {
    	// stop recording and release camera
    	currentTime = count+"";
    	
		// A manual stop at about 2.5 s, after ticks 0, 1 and 2, records currentTime "3". If stop
		// throws, the file is deleted and the activity finishes, but the release steps below still
		// run.
		try {
			mMediaRecorder.stop();  // stop the recording
			videoSize = FileManager.getFileSize(outVideoPath);
		}catch (Exception e) {
			FileManager.deleteGeneratedFile(outVideoPath);//delete the video has been recorded.
			this.finish();
		}
		// Afterwards mMediaRecorder and camera are both null.
		releaseMediaRecorder(); // release the MediaRecorder object
		closeCamera();
    }
    
	/**
	 * 转换前后摄像头
	 */
	private void trans_camera(){
		// Switching only works while not recording and with at least two cameras.
		if(!isPreviewRunning ) {
			if (cameraNum == 0 || cameraNum == 1) {
				Toast.makeText(this, R.string.one_camera, Toast.LENGTH_SHORT).show();
				return;
			}
			if(camera != null)
				closeCamera();
			try {
				// The next index wraps around: with two cameras, 0 becomes 1 and 1 becomes 0.
				// cameraCurrentId moves only if the open succeeds.
				camera = Camera.open((cameraCurrentId + 1) % cameraNum);
				cameraCurrentId = (cameraCurrentId + 1) % cameraNum;
			} catch (Error e) {
				e.printStackTrace();
			} catch (Exception e2) {
				Toast.makeText(this, R.string.camera_used, Toast.LENGTH_SHORT).show();
				this.finish();
			}
			try {
				// The message goes through surfaceHandler's queue, so preview setup runs on the
				// main thread.
				Thread t = new Thread(new Runnable() {
					@Override
					public void run() {
						Message msg = Message.obtain();
						msg.what = 4386;
						Handler h = surfaceHandler;
						if (h != null) {
							h.sendMessage(msg);
						}
					}
				});
				t.start();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			Toast.makeText(this, R.string.one_camera, Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Manual stop path. Unlike the time-limit path, it restores the flash button and leaves
	 * img_play hidden. isEnded is set just above, so the completion screen always opens.
	 */
	private void doStopRecordimg() {
		stopRecording();
		btn_takevideo.setImageDrawable(getResources().getDrawable(R.drawable.video_down));
		isPreviewRunning = false;
		isEnded = true;
		timeHandler.removeCallbacks(myRunnable);
		img_camera_close.setEnabled(true);
		img_camera_flash.setVisibility(View.VISIBLE);
		txt_video_time.setText("0 ”");
		txt_video_time.setVisibility(View.GONE);
		img_camera_close.setEnabled(true);
		if (isEnded) {
			startActivityForResult(turnToCompleteIntent(), 36);
		}
	}
	
	/**
	 * Message 4386 sets the display rotation and starts the preview. Message 4403 attaches the
	 * preview surface to the recorder, then prepares and starts it.
	 */
	Handler surfaceHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 4386) { 
				// No surface yet, so preview is skipped. The next surfaceChanged posts the message
				// again.
				if (mSurfaceHolder.getSurface() == null) {
					// 判断surfaceHolder 里是否有数据
					return;
				}
				if (camera == null) {
					Toast.makeText(getApplicationContext(), R.string.camera_used, Toast.LENGTH_LONG).show();
					finish();
					return;
				}
				Camera.Parameters parameters = camera.getParameters();
				// API 8 and later rotate the display by 90 degrees. Older devices get parameter
				// strings with rotation 90 in both orientations.
				if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.FROYO){
					camera.setDisplayOrientation(90);
				}else{
					if(getResources().getConfiguration().orientation==Configuration.ORIENTATION_PORTRAIT){
						parameters.set("orientation", "portrait");
						parameters.set("rotation", 90);
					}
					if(getResources().getConfiguration().orientation==Configuration.ORIENTATION_LANDSCAPE){
						parameters.set("orientation", "landscape");
						parameters.set("rotation",90);
					}
				}
				camera.setParameters(parameters); //修改完parameters之后需要将它设置回去
				if (camera != null) {
					try {
						camera.setPreviewDisplay(mSurfaceHolder);// 通过surfaceview显示取景画面
						camera.startPreview();// 开始预览
					} catch (Throwable t) {
						closeCamera();
						t.printStackTrace();
					}
				}
				// A running preview alone does not count as recording, so the flag is cleared.
				isPreviewRunning = false;
			} else if (msg.what == 4403) {
				// Only IOException is swallowed here. A runtime exception from prepare or start
				// travels up through startRecording to onClick's catch.
				if (mSurfaceHolder.getSurface() != null) {
					mMediaRecorder.setPreviewDisplay(mSurfaceHolder.getSurface());
				}
				try {
					if (mMediaRecorder != null) {
						mMediaRecorder.prepare();
						mMediaRecorder.start();
					}
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}
		}
	};
	
    /**
     * reset comes before release, and the field is nulled so repeated calls do nothing.
     */
    private void releaseMediaRecorder(){
        if (mMediaRecorder != null) {
            // clear recorder configuration
            mMediaRecorder.reset();
            mMediaRecorder.release();
            mMediaRecorder = null;
        }
    }
    
    /**
     * Locking reclaims a camera that startRecording unlocked for the recorder. Nulling the field
     * makes later calls no-ops.
     */
    private void closeCamera() {
    	if (camera != null) { 
        	camera.setPreviewCallback(null); // stop preview frame callbacks
            camera.stopPreview();  
            camera.lock(); // lock camera for later use 
			camera.release(); 
			camera = null; 
        }  
	}
    
    public boolean startRecording(){
    	Thread t = new Thread() {
    		public void run() {
        		// Step 1: Unlock and set camera to MediaRecorder
                mMediaRecorder = new MediaRecorder();
                if (camera != null) {
	                // The preview must stop and the camera be unlocked before MediaRecorder can
	                // take it over.
	                camera.stopPreview();
	                camera.unlock();
	                mMediaRecorder.setCamera(camera);
                }
                // Step 2: Set sources	                
                mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);    
                mMediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
                
                // Step 3: Set a CamcorderProfile
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
					try {
						// On API 11 and later, 480p is tried first, with QUALITY_HIGH if that
						// throws.
						mMediaRecorder.setProfile(CamcorderProfile.get(CamcorderProfile.QUALITY_480P));
					} catch (Exception e) {
						e.printStackTrace();
						mMediaRecorder.setProfile(CamcorderProfile.get(CamcorderProfile.QUALITY_HIGH));
					}
                    
                } else {
					mMediaRecorder.setProfile(CamcorderProfile.get(CamcorderProfile.QUALITY_HIGH));
                }
                
                // The cap is 1024*1024*30 = 31,457,280 bytes.
                mMediaRecorder.setMaxFileSize(1024*1024*30);
                mMediaRecorder.setOutputFile(outVideoPath);
                // A hint of 90 matches the 90-degree preview rotation, so playback is portrait.
                mMediaRecorder.setOrientationHint(90);
	            
                // prepare and start the recorder
                Message msg = new Message();
            	msg.what = 4403;
            	// handleMessage is called directly, so message 4403 runs on the calling thread,
            	// not through the main looper's queue.
            	surfaceHandler.handleMessage(msg);
            }
		};
		t.run();
		return true;
	}
    
	/**
	 * Each size change re-enables flash, clears the timer text and posts message 4386 again to
	 * restart the preview.
	 */
	@Override
	public void surfaceChanged(
		SurfaceHolder holder, int format, int width, int height) {
		img_camera_flash.setEnabled(true);
		txt_video_time.setText("");
		try {
			Thread t = new Thread(new Runnable() {
				@Override
				public void run() {
					Message msg = Message.obtain();
					msg.what = 4386;
					Handler h = surfaceHandler;
					if (h != null) {
						h.sendMessage(msg);
					}
				}
			});
			t.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder arg0) {
    	mMediaPlayer = new MediaPlayer();
    	mMediaPlayer.reset();
    	mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);  
		// With no camera open, the default camera opens. The flash button is hidden when no flash
		// mode is reported, and a failed open shows a toast and finishes.
		if (camera == null) {
			try {
				camera = Camera.open();   
				//判断是否支持闪光灯
				Camera.Parameters paro = camera.getParameters();
				if (paro.getFlashMode() == null) {
					img_camera_flash.setVisibility(View.GONE);
				}else {
					img_camera_flash.setBackgroundResource(R.drawable.camera_flash);//未开启
				}		
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(getApplicationContext(), R.string.camera_used, Toast.LENGTH_LONG).show();
				finish();
			}
		}else {
			// When the camera is still open, a local player is bound to the surface and prepared
			// on outVideoPath but not started. Its errors are only printed.
			MediaPlayer player = new MediaPlayer();
	        player.reset();
	        player.setAudioStreamType(AudioManager.STREAM_MUSIC);
	    	//设置文件路径
	        try {
	        	player.setDataSource(outVideoPath);
	    		player.setDisplay(mSurfaceHolder);
	    		player.prepare();
	    	} catch (IllegalArgumentException e) {
	    		e.printStackTrace();
	    	} catch (IllegalStateException e) {
	    		e.printStackTrace();
	    	} catch (IOException e) {
	    		e.printStackTrace();
	    	}
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder arg0) {
    	// Both are released when the surface goes, so the next surfaceCreated opens a fresh
    	// camera.
    	releaseMediaRecorder();
        closeCamera();
	}
}
