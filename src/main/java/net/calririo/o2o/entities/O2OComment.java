/*
 * Data holder for one review, used both for listing reviews and for carrying the result of posting
 * one.
 */
package net.calririo.o2o.entities;

/**
 * 商品/商家评价. isSuccess: 发表评价的结果, 1 成功, -1 失败, 0 未得到回复.
 */
public class O2OComment {

	private int itemId;
	private String userRealName;
	private String content;
	private float score;
	private String icon;
	private String createTime;
	/**
	 * Defaults to 0, so a comment whose result was never set reads as having had no reply.
	 */
	private int isSuccess;

	public void setItemId(int itemId) {
		this.itemId = itemId;
	}

	public String getUserRealName() {
		return userRealName;
	}

	public void setUserRealName(String userRealName) {
		this.userRealName = userRealName;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public float getScore() {
		return score;
	}

	public void setScore(float score) {
		this.score = score;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public int getIsSuccess() {
		return isSuccess;
	}

	public void setIsSuccess(int isSuccess) {
		this.isSuccess = isSuccess;
	}
}
