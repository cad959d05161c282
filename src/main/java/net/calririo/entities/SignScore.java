/*
 * Read-only entry filled by reflection. ct is a long here, unlike Schedule, where ct is text.
 */
package net.calririo.entities;

/**
 * 一条积分明细, 由 Gson 从 query 数组解析: {"content":"...","score":5,"ct":秒}
 */
public class SignScore {

	private String content;
	private int score;
	private long ct;

	public String getContent() {
		return content;
	}

	public int getScore() {
		return score;
	}

	public long getCt() {
		return ct;
	}
}
