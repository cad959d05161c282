/*
 * Starts and stops one video stream at a time and holds the state shared with its playback
 * callbacks. init stores the caller's activity, surface view, stream type and status callback. It
 * then builds a real-time, recorded or cloud request and submits it through PersonManager with
 * listeners that receive this object. stopPlay sends the matching stop request, stops any audio
 * player and drops the stored references. The decode and YUV callbacks, the surface, the audio
 * player and the voice flag are static, so they are shared by the single instance from
 * getInstance.
 */
package com.zentalix.yuanjian.family.Utils;

import android.app.Activity;

import com.zentalix.yuanjian.family.Utils.gl2.VideoGlSurfaceView;
import com.zentalix.yuanjian.family.Utils.req.CloudVodFileRequest;
import com.zentalix.yuanjian.family.Utils.req.InitStreamParams;
import com.zentalix.yuanjian.family.Utils.req.RealStreamRequest;
import com.zentalix.yuanjian.family.Utils.req.StartVodPlayRequest;

public class PlayVideoUtil
{
	public static int streamStatus;

	public static int streamMode;

	private Activity activity = null;

	private static PlayVideoUtil instance=null;

	private Constants.PlayType playType = Constants.PlayType.REALPLAY;

	CallBackInterface callback = null;

	private PlayVideoUtil()
	{

	}

	/**
	 * Synchronizes on the class, so at most one instance is created even when several threads call
	 * this at once.
	 */
	public static PlayVideoUtil getInstance()
	{
		synchronized (PlayVideoUtil.class)
		{
			if(instance==null)
			{
				instance=new PlayVideoUtil();
			}
			return	instance;
		}
	}

	public interface CallBackInterface
	{
		/**
		 * 回调，播放状态改变
		 */
		public void callBack(int status);

		/**
		 * 回调，进度条更新
		 * @param sTime
		 * @param curPos
		 */
		public void callBackProgress(String sTime, int curPos);
	}
	/** 添加播放视频的回调函数 **/
	private static final TGClientSDK.DecCallBack decCallback = new PlayDecCallBack();


	private static final TGClientSDK.YuvCallBack yuvCallback = new PlayYuvCallBack();

	/**
	 * Unlike the static decode and YUV callbacks, the notify callback is built per instance and
	 * holds a reference to it.
	 */
	private TGClientSDK.TGNotify notifyCallback = new PlayNotify(this);


	/**
	 * Static, so the sound setting persists across streams, and stopPlay does not reset it.
	 */
	static boolean voiceEnabled = true;

	public boolean getVoiceStatus()
	{
		return voiceEnabled;
	}

	static VideoGlSurfaceView surfaceView;
	static AudioPlayer audioPlayer;

	/**
	 * Parses the camera id string as a long, so a non-numeric id throws NumberFormatException
	 * before any request is sent. The window handle and context are passed as 0.
	 */
	private void startCloudPlay(InitStreamParams streamParams)
	{
		CloudVodFileRequest cloudVodFileRequest = new CloudVodFileRequest();
		cloudVodFileRequest.setIpcId(Long.parseLong(streamParams.getIpcId()));
		cloudVodFileRequest.setFileId(streamParams.getFileId());
		cloudVodFileRequest.setDecCB(decCallback);
		cloudVodFileRequest.setYuvCB(yuvCallback);
		cloudVodFileRequest.setNofityCB(notifyCallback);
		cloudVodFileRequest.setHwnd(0);
		cloudVodFileRequest.setContext(0);

		PersonManager.getPersonManager().doCloudVodFile(cloudVodFileRequest, new CloudVodPlayListener(this));
	}

	/**
	 * The login handle comes from the stream params and travels in the request; PersonManager uses
	 * it for this call instead of its own stored handle.
	 */
	private void startRealPlay(InitStreamParams streamParams)
	{
		RealStreamRequest realStreamRequest = new RealStreamRequest();
		realStreamRequest.setLoginHandle(streamParams.getLoginHandle());
		realStreamRequest.setIpcNid(Long.parseLong(streamParams.getIpcId()));
		realStreamRequest.setChanleId(streamParams.getCid());
		realStreamRequest.setDecCallback(decCallback);
		realStreamRequest.setYucCallback(yuvCallback);
		realStreamRequest.setNofityCB(notifyCallback);
		realStreamRequest.setContext(0);

		startRealStream(realStreamRequest);
	}

	private void startVodPlay(InitStreamParams streamParams)
	{
		StartVodPlayRequest startVodPlayRequest = new StartVodPlayRequest();
		startVodPlayRequest.setLoginHandle(streamParams.getLoginHandle());
		startVodPlayRequest.setChnID(streamParams.getCid());
		startVodPlayRequest.setLlIpcId(Long.parseLong(streamParams.getIpcId()));
		startVodPlayRequest.setRecordType(streamParams.getRecordType());
		startVodPlayRequest.setStartTime(streamParams.getStartTime());
		startVodPlayRequest.setEndTime(streamParams.getEndTime());
		startVodPlayRequest.setDecCB(decCallback);
		startVodPlayRequest.setYuvCB(yuvCallback);
		startVodPlayRequest.setNofityCB(notifyCallback);
		startVodPlayRequest.setContext(0);

		PersonManager.getPersonManager().doStartVodPlay(startVodPlayRequest, new VodPlayListener(this));
	}

	/**
	 * applyParams runs first, so the callback and surface are set before the request is sent. Any
	 * type other than VODPLAY or CLOUDPLAY, including REALPLAY, starts a real-time stream.
	 */
	public void init(InitStreamParams streamParams,CallBackInterface callbackInterface,Constants.PlayType type)
	{
		applyParams(streamParams, callbackInterface);
		switch (type)
		{
			default:
				startRealPlay(streamParams);
				break;

			case VODPLAY:
				startVodPlay(streamParams);
				break;

			case CLOUDPLAY:
				startCloudPlay(streamParams);
				break;
		}

	}

	/**
	 * playType is taken from the stream params, not from the type passed to init, and stopPlay
	 * chooses its stop request from it.
	 */
	private void applyParams(InitStreamParams streamParams,CallBackInterface callbackInterface)
	{
		activity = streamParams.getActivity();
		surfaceView = (VideoGlSurfaceView) streamParams.getSurface();
		playType = streamParams.getStreamType();
		callback = callbackInterface;
	}

	private void startRealStream(RealStreamRequest request)
	{
		PersonManager.getPersonManager().doPlayRealStream(request, new RealPlayListener(this));
	}

	/**
	 * The stop request is sent with no request and no listener, so its result is never reported.
	 * The local references are cleared right away without waiting for it, and the method always
	 * returns true.
	 */
	public boolean stopPlay()
	{
		switch (playType)
		{
			case REALPLAY:

				PersonManager.getPersonManager().doStopRealStream(null, null);
				break;

			case VODPLAY:

				PersonManager.getPersonManager().doStopVodPlay(null, null);
				break;

			case CLOUDPLAY:

				PersonManager.getPersonManager().doStopCloudVod(null, null);
				break;
		}

		if(audioPlayer!=null) {
			audioPlayer.stop();
			audioPlayer=null;
		}
		activity = null;
		surfaceView = null;
		callback = null;
		return true;
	}

	/**
	 * Turning sound off stops the current audio player but keeps the reference. Turning it on only
	 * sets the flag for code that reads it.
	 */
	public void toggleSoundSwitcher(boolean on)
	{
		voiceEnabled = on;
		if (!voiceEnabled && audioPlayer != null)
		{
			audioPlayer.stop();
		}
	}

}
