/*
 * Carries one cloud recording file to play, together with the window handle, the SDK callbacks and
 * an int context passed along with the request; every field is null or 0 until its setter runs.
 */
package com.zentalix.yuanjian.family.Utils.req;

import com.zentalix.yuanjian.family.Utils.TGClientSDK;

/**
 * 按文件播放云存储录像
 */
public class CloudVodFileRequest extends BaseRequest
{
	private long ipcId;
	private int fileId;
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
	public int getFileId() { return fileId; }
	public void setFileId(int fileId) { this.fileId = fileId; }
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
