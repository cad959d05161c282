/*
 * Bundles what a live stream start needs: the login handle, the device id as a long, the channel,
 * three SDK callbacks and an int context, all 0 or null until set.
 */
package com.zentalix.yuanjian.family.Utils.req;

import com.zentalix.yuanjian.family.Utils.TGClientSDK;

/**
 * 播放实时流，登录句柄随请求带入
 */
public class RealStreamRequest extends BaseRequest
{
	private int loginHandle;
	private long ipcNid;
	private int chanleId;
	/**
	 * Each callback is an independent reference that stays null unless its setter is called.
	 */
	private TGClientSDK.DecCallBack decCallback;
	private TGClientSDK.YuvCallBack yucCallback;
	private TGClientSDK.TGNotify nofityCB;
	/**
	 * An int value, unrelated to android.content.Context.
	 */
	private int context;

	public int getLoginHandle() { return loginHandle; }
	public void setLoginHandle(int loginHandle) { this.loginHandle = loginHandle; }
	public long getIpcNid() { return ipcNid; }
	public void setIpcNid(long ipcNid) { this.ipcNid = ipcNid; }
	public int getChanleId() { return chanleId; }
	public void setChanleId(int chanleId) { this.chanleId = chanleId; }
	public TGClientSDK.DecCallBack getDecCallback() { return decCallback; }
	public void setDecCallback(TGClientSDK.DecCallBack decCallback) { this.decCallback = decCallback; }
	public TGClientSDK.YuvCallBack getYucCallback() { return yucCallback; }
	public void setYucCallback(TGClientSDK.YuvCallBack yucCallback) { this.yucCallback = yucCallback; }
	public TGClientSDK.TGNotify getNofityCB() { return nofityCB; }
	public void setNofityCB(TGClientSDK.TGNotify nofityCB) { this.nofityCB = nofityCB; }
	public int getContext() { return context; }
	public void setContext(int context) { this.context = context; }
}
