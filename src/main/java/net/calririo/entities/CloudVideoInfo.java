/*
 * Plain Serializable holder for one cloud recording, filled through setters and passed whole to
 * the player. id, size and type are ints, and the start and end times stay as strings.
 */
package net.calririo.entities;

import java.io.Serializable;

/**
 * 一段云端录像 (fileid, filesize, recordtype, starttime, endtime), 以 Serializable 传给播放页.
 */
public class CloudVideoInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private int id;
	/**
	 * Being an int, size holds at most 2,147,483,647.
	 */
	private int size;
	private int type;
	private String startTime;
	private String endTime;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getSize() {
		return size;
	}

	public void setSize(int size) {
		this.size = size;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}
}
