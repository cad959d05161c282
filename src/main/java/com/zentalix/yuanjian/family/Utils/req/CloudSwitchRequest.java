/*
 * Holds the device id, the channel and the SDK's CloudSwitcher value; switcher is an object
 * reference and stays null until set.
 */
package com.zentalix.yuanjian.family.Utils.req;

import com.zentalix.yuanjian.family.Utils.TGClientSDK;

/**
 * 云存储开关
 */
public class CloudSwitchRequest extends BaseRequest
{
	private long ipcId;
	private int chnId;
	private TGClientSDK.CloudSwitcher switcher;

	public long getIpcId() { return ipcId; }
	public void setIpcId(long ipcId) { this.ipcId = ipcId; }
	public int getChnId() { return chnId; }
	public void setChnId(int chnId) { this.chnId = chnId; }
	public TGClientSDK.CloudSwitcher getSwitcher() { return switcher; }
	public void setSwitcher(TGClientSDK.CloudSwitcher switcher) { this.switcher = switcher; }
}
