/*
 * Mutable bean with no checks: the paging counters are 0 and the time bounds null until set, and
 * the times stay text with no format applied here.
 */
package com.zentalix.yuanjian.family.Utils.req;

/**
 * 分页获取一段时间内的报警通知
 */
public class AlarmNotifyRequest extends BaseRequest
{
	private int startIndex;
	private int limit;
	private String startTime;
	private String endTime;

	public int getStartIndex() { return startIndex; }
	public void setStartIndex(int startIndex) { this.startIndex = startIndex; }
	public int getLimit() { return limit; }
	public void setLimit(int limit) { this.limit = limit; }
	public String getStartTime() { return startTime; }
	public void setStartTime(String startTime) { this.startTime = startTime; }
	public String getEndTime() { return endTime; }
	public void setEndTime(String endTime) { this.endTime = endTime; }
}
