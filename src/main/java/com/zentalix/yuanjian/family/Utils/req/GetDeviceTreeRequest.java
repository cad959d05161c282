/*
 * Holds a node id as a long and two int paging counters, all 0 until set, with no range checks.
 */
package com.zentalix.yuanjian.family.Utils.req;

/**
 * 分页获取设备树节点
 */
public class GetDeviceTreeRequest extends BaseRequest
{
	private long currNodeid;
	private int startIndex;
	private int limit;

	public long getCurrNodeid() { return currNodeid; }
	public void setCurrNodeid(long currNodeid) { this.currNodeid = currNodeid; }
	public int getStartIndex() { return startIndex; }
	public void setStartIndex(int startIndex) { this.startIndex = startIndex; }
	public int getLimit() { return limit; }
	public void setLimit(int limit) { this.limit = limit; }
}
