/*
 * Parameter bean for playing back device recordings over a time range. It groups a login handle,
 * camera and channel ids, start and end times as strings, a record type, three TGClientSDK
 * callbacks and an int context. Each value has a plain getter and setter. Nothing is validated or
 * converted here, so whoever starts playback gets the values exactly as they were set.
 */
package com.zentalix.yuanjian.family.Utils.req;

import com.zentalix.yuanjian.family.Utils.TGClientSDK;

/**
 * 按时间段点播设备录像
 */
public class StartVodPlayRequest extends BaseRequest
{
	private int loginHandle;
	private long llIpcId;
	private int chnID;
	/**
	 * Start and end are kept as plain strings; this class checks neither their format nor their
	 * order.
	 */
	private String startTime;
	private String endTime;
	private int recordType;
	/**
	 * The three SDK callback references are stored exactly as given, including null, for the code
	 * that starts playback.
	 */
	private TGClientSDK.DecCallBack decCB;
	private TGClientSDK.YuvCallBack yuvCB;
	private TGClientSDK.TGNotify nofityCB;
	/**
	 * An int context value is passed through unchanged.
	 */
	private int context;

	public int getLoginHandle() { return loginHandle; }
	public void setLoginHandle(int loginHandle) { this.loginHandle = loginHandle; }
	public long getLlIpcId() { return llIpcId; }
	public void setLlIpcId(long llIpcId) { this.llIpcId = llIpcId; }
	public int getChnID() { return chnID; }
	public void setChnID(int chnID) { this.chnID = chnID; }
	public String getStartTime() { return startTime; }
	public void setStartTime(String startTime) { this.startTime = startTime; }
	public String getEndTime() { return endTime; }
	public void setEndTime(String endTime) { this.endTime = endTime; }
	public int getRecordType() { return recordType; }
	public void setRecordType(int recordType) { this.recordType = recordType; }
	public TGClientSDK.DecCallBack getDecCB() { return decCB; }
	public void setDecCB(TGClientSDK.DecCallBack decCB) { this.decCB = decCB; }
	public TGClientSDK.YuvCallBack getYuvCB() { return yuvCB; }
	public void setYuvCB(TGClientSDK.YuvCallBack yuvCB) { this.yuvCB = yuvCB; }
	public TGClientSDK.TGNotify getNofityCB() { return nofityCB; }
	public void setNofityCB(TGClientSDK.TGNotify nofityCB) { this.nofityCB = nofityCB; }
	public int getContext() { return context; }
	public void setContext(int context) { this.context = context; }
}
