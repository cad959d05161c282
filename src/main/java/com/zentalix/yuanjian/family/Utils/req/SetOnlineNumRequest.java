/*
 * Wraps a single int count, which is 0 until set.
 */
package com.zentalix.yuanjian.family.Utils.req;

/**
 * 上报在线人数
 */
public class SetOnlineNumRequest extends BaseRequest
{
	private int onlineNum;

	public int getOnlineNum() { return onlineNum; }
	public void setOnlineNum(int onlineNum) { this.onlineNum = onlineNum; }
}
