/*
 * Serializable pair of an unread count and one avatar URL, with plain getters and setters and no
 * parsing. num is zero until it is set.
 */
package net.calririo.entities;

import java.io.Serializable;

/**
 * 成长记录未读评论/赞的提示：未读条数和最新一条的头像。
 */
public class NewMegIndexEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	private int num;
	private String headurl;

	public int getNum() {
		return num;
	}

	public void setNum(int num) {
		this.num = num;
	}

	public String getHeadurl() {
		return headurl;
	}

	public void setHeadurl(String headurl) {
		this.headurl = headurl;
	}
}
