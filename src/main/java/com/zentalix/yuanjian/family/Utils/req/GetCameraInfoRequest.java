/*
 * Single-field holder; the comma-separated list is kept as one string and is not split here.
 */
package com.zentalix.yuanjian.family.Utils.req;

/**
 * 获取摄像头信息：nidString 为逗号分隔的设备 id
 */
public class GetCameraInfoRequest extends BaseRequest
{
	private String nidString;

	public String getNidString() { return nidString; }
	public void setNidString(String nidString) { this.nidString = nidString; }
}
