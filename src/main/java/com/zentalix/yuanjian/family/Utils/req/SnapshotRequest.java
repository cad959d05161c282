/*
 * Request bean that carries a destination file path and a play type for taking a snapshot of the
 * current playback, with plain accessors.
 */
package com.zentalix.yuanjian.family.Utils.req;

/**
 * 对当前播放截图并保存到 fullFileName
 */
public class SnapshotRequest extends BaseRequest
{
	private String fullFileName;
	private int playType;

	public String getFullFileName() { return fullFileName; }
	public void setFullFileName(String fullFileName) { this.fullFileName = fullFileName; }
	public int getPlayType() { return playType; }
	public void setPlayType(int playType) { this.playType = playType; }
}
