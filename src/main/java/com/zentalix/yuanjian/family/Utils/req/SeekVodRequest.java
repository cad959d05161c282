/*
 * Holds a seek target either as a text time or as file percent, position and time ints; unset ints
 * read as 0, so zero and unset look the same.
 */
package com.zentalix.yuanjian.family.Utils.req;

/**
 * 录像拖动：按时间或按文件百分比定位
 */
public class SeekVodRequest extends BaseRequest
{
	private String seekTime;
	private int filePercent;
	private int filePos;
	private int fileTime;

	public String getSeekTime() { return seekTime; }
	public void setSeekTime(String seekTime) { this.seekTime = seekTime; }
	public int getFilePercent() { return filePercent; }
	public void setFilePercent(int filePercent) { this.filePercent = filePercent; }
	public int getFilePos() { return filePos; }
	public void setFilePos(int filePos) { this.filePos = filePos; }
	public int getFileTime() { return fileTime; }
	public void setFileTime(int fileTime) { this.fileTime = fileTime; }
}
