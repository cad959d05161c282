/*
 * Mutable holder of a camera and time-range query: cameraId, begin and end times kept as unparsed
 * text, and two int selectors, recordType and type, all 0 or null until set.
 */
package com.zentalix.yuanjian.family.Utils.req;

/**
 * 查询一段时间内的云存储录像
 */
public class CloudStorageRequest extends BaseRequest
{
	/**
	 * Held as a long here, while InitStreamParams holds the id as a String.
	 */
	private long ipcId;
	private int cameraId;
	private String beginTime;
	private String endTime;
	private int recordType;
	private int type;

	public long getIpcId() { return ipcId; }
	public void setIpcId(long ipcId) { this.ipcId = ipcId; }
	public int getCameraId() { return cameraId; }
	public void setCameraId(int cameraId) { this.cameraId = cameraId; }
	public String getBeginTime() { return beginTime; }
	public void setBeginTime(String beginTime) { this.beginTime = beginTime; }
	public String getEndTime() { return endTime; }
	public void setEndTime(String endTime) { this.endTime = endTime; }
	public int getRecordType() { return recordType; }
	public void setRecordType(int recordType) { this.recordType = recordType; }
	public int getType() { return type; }
	public void setType(int type) { this.type = type; }
}
