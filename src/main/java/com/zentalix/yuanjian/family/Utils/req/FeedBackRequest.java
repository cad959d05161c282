/*
 * Four String fields, each null until set, with no length or format checks here.
 */
package com.zentalix.yuanjian.family.Utils.req;

/**
 * 意见反馈
 */
public class FeedBackRequest extends BaseRequest
{
	/**
	 * szTime is plain text, not a parsed time value.
	 */
	private String szTime;
	private String szSoftVersion;
	private String szBackType;
	private String szContent;

	public String getSzTime() { return szTime; }
	public void setSzTime(String szTime) { this.szTime = szTime; }
	public String getSzSoftVersion() { return szSoftVersion; }
	public void setSzSoftVersion(String szSoftVersion) { this.szSoftVersion = szSoftVersion; }
	public String getSzBackType() { return szBackType; }
	public void setSzBackType(String szBackType) { this.szBackType = szBackType; }
	public String getSzContent() { return szContent; }
	public void setSzContent(String szContent) { this.szContent = szContent; }
}
