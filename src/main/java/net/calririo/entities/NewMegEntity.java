/*
 * Serializable bean for one unread comment or like on a record, with getters and setters for every
 * field. nullContent lets a view tell a bare like from a written comment.
 */
package net.calririo.entities;

import java.io.Serializable;

/**
 * 一条未读的评论或赞：评论人(userId、name、headUrl)、评论内容 content、时间 time、isZan(1 为赞)，
 * 以及被评论记录的摘要(neNid、neUserId、neContent、nePic)。
 */
public class NewMegEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	private String userId;
	private String name;
	private String headUrl;
	private String content;
	/**
	 * The time is kept as text exactly as received; this class never parses or formats it.
	 */
	private String time;
	/**
	 * Numeric flag as sent by the server; this class does not check which values it holds.
	 */
	private int isZan;
	private String neContent;
	private String neNid;
	private String neUserId;
	private String nePic;

	/** 没有评论文字(只是点赞)时为 true。 */
	public boolean nullContent() {
		// Because of the trim, a content of only spaces counts as empty too, so "  " returns true
		// just like null or "".
		return content == null || content.trim().length() == 0;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getHeadUrl() {
		return headUrl;
	}

	public void setHeadUrl(String headUrl) {
		this.headUrl = headUrl;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public int getIsZan() {
		return isZan;
	}

	public void setIsZan(int isZan) {
		this.isZan = isZan;
	}

	public String getNeContent() {
		return neContent;
	}

	public void setNeContent(String neContent) {
		this.neContent = neContent;
	}

	public String getNeNid() {
		return neNid;
	}

	public void setNeNid(String neNid) {
		this.neNid = neNid;
	}

	public String getNeUserId() {
		return neUserId;
	}

	public void setNeUserId(String neUserId) {
		this.neUserId = neUserId;
	}

	public String getNePic() {
		return nePic;
	}

	public void setNePic(String nePic) {
		this.nePic = nePic;
	}
}
