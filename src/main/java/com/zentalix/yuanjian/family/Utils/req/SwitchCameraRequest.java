/*
 * Carries a camera's long id and an int on/off flag for the switch-camera request, through plain
 * accessors.
 */
package com.zentalix.yuanjian.family.Utils.req;

/**
 * 打开/关闭摄像头：nTurnOff 0 打开，1 关闭
 */
public class SwitchCameraRequest extends BaseRequest
{
	private long ipcId;
	private int nTurnOff;

	public long getIpcId() { return ipcId; }
	public void setIpcId(long ipcId) { this.ipcId = ipcId; }
	public int getnTurnOff() { return nTurnOff; }
	public void setnTurnOff(int nTurnOff) { this.nTurnOff = nTurnOff; }
}
