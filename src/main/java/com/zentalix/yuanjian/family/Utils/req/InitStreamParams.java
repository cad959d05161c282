/*
 * Plain holder, not a BaseRequest, that combines the UI targets (an Activity and a SurfaceView)
 * with stream-selection values; every field stays 0 or null until set.
 */
package com.zentalix.yuanjian.family.Utils.req;

import android.app.Activity;
import android.view.SurfaceView;

import com.zentalix.yuanjian.family.Utils.Constants;

/**
 * 播放参数：PlayVideoUtil.init 据此构造实时流、录像点播或云存储录像请求。
 */
public class InitStreamParams
{
	private Activity activity;
	private SurfaceView surface;
	/**
	 * An enum reference that stays null until set, unlike the int ordinal the play listeners store
	 * as stream mode.
	 */
	private Constants.PlayType streamType;
	private int loginHandle;
	/**
	 * Text here, while the request classes hold ipcId as a long, so it must be converted when a
	 * request is built.
	 */
	private String ipcId;
	private int cid;
	private int fileId;
	private int recordType;
	private String startTime;
	private String endTime;

	public Activity getActivity() { return activity; }
	public void setActivity(Activity activity) { this.activity = activity; }
	public SurfaceView getSurface() { return surface; }
	public void setSurface(SurfaceView surface) { this.surface = surface; }
	public Constants.PlayType getStreamType() { return streamType; }
	public void setStreamType(Constants.PlayType streamType) { this.streamType = streamType; }
	public int getLoginHandle() { return loginHandle; }
	public void setLoginHandle(int loginHandle) { this.loginHandle = loginHandle; }
	public String getIpcId() { return ipcId; }
	public void setIpcId(String ipcId) { this.ipcId = ipcId; }
	public int getCid() { return cid; }
	public void setCid(int cid) { this.cid = cid; }
	public int getFileId() { return fileId; }
	public void setFileId(int fileId) { this.fileId = fileId; }
	public int getRecordType() { return recordType; }
	public void setRecordType(int recordType) { this.recordType = recordType; }
	public String getStartTime() { return startTime; }
	public void setStartTime(String startTime) { this.startTime = startTime; }
	public String getEndTime() { return endTime; }
	public void setEndTime(String endTime) { this.endTime = endTime; }
}
