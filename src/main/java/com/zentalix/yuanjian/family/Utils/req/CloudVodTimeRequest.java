/*
 * Carries a recording time range to play, together with the window handle, the SDK callbacks and
 * an int context passed along with the request; the times stay unparsed text, and every field is
 * null or 0 until set.
 */
package com.zentalix.yuanjian.family.Utils.req;

import com.zentalix.yuanjian.family.Utils.TGClientSDK;

/**
 * 按时间段播放云存储录像
 */
public class CloudVodTimeRequest extends BaseRequest
{
	private long ipcId;
	private String startTime;
	private String endTime;
	private int hwnd;
	/**
	 * Three separate SDK callback references, each null unless set.
	 */
	private TGClientSDK.DecCallBack decCB;
	private TGClientSDK.YuvCallBack yuvCB;
	private TGClientSDK.TGNotify nofityCB;
	/**
	 * An int value, unrelated to android.content.Context.
	 */
	private int context;

	public long getIpcId() { return ipcId; }
	public void setIpcId(long ipcId) { this.ipcId = ipcId; }
	public String getStartTime() { return startTime; }
	public void setStartTime(String startTime) { this.startTime = startTime; }
	public String getEndTime() { return endTime; }
	public void setEndTime(String endTime) { this.endTime = endTime; }
	public int getHwnd() { return hwnd; }
	public void setHwnd(int hwnd) { this.hwnd = hwnd; }
	public TGClientSDK.DecCallBack getDecCB() { return decCB; }
	public void setDecCB(TGClientSDK.DecCallBack decCB) { this.decCB = decCB; }
	public TGClientSDK.YuvCallBack getYuvCB() { return yuvCB; }
	public void setYuvCB(TGClientSDK.YuvCallBack yuvCB) { this.yuvCB = yuvCB; }
	public TGClientSDK.TGNotify getNofityCB() { return nofityCB; }
	public void setNofityCB(TGClientSDK.TGNotify nofityCB) { this.nofityCB = nofityCB; }
	public int getContext() { return context; }
	public void setContext(int context) { this.context = context; }
}
