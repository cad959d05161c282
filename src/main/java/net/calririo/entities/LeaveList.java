/*
 * Read-only record filled by reflection from a leave-history reply, with no setters. Begin and end
 * times are numeric seconds, while the day count stays text exactly as received.
 */
package net.calririo.entities;

/**
 * 一条请假记录, 由 Gson 从 query 数组解析:
 * {"leavetype":0,"begintime":秒,"endtime":秒,"days":"1","state":1}
 * leavetype: 0 事假, 1 病假, 2 其他; state: 1 待确认, 2 已确认, 3 已拒绝.
 */
public class LeaveList {

	private int leavetype;
	private long begintime;
	private long endtime;
	private String days;
	private int state;

	public int getLeavetype() {
		return leavetype;
	}

	public long getBegintime() {
		return begintime;
	}

	public long getEndtime() {
		return endtime;
	}

	public String getDays() {
		return days;
	}

	public int getState() {
		return state;
	}
}
