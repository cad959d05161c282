/*
 * Request bean that holds a target file path and a play type for starting or stopping local
 * recording of the current playback, through plain accessors.
 */
package com.zentalix.yuanjian.family.Utils.req;

/**
 * 对当前播放开始/停止本地录像
 */
public class StartRecordRequest extends BaseRequest
{
	private String fullFileName;
	private int playType;

	public String getFullFileName() { return fullFileName; }
	public void setFullFileName(String fullFileName) { this.fullFileName = fullFileName; }
	public int getPlayType() { return playType; }
	public void setPlayType(int playType) { this.playType = playType; }
}
