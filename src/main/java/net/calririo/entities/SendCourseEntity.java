/*
 * Mutable result holder for sending a menu, filled through setters rather than parsed from a
 * reply.
 */
package net.calririo.entities;

/**
 * 发送菜谱的结果: result 0 成功 (query 为服务器返回), -4 失败 (message 为原因).
 */
public class SendCourseEntity {

	/**
	 * Starts at -1, so an object that was never filled reads neither as success (0) nor as the -4
	 * failure.
	 */
	private int result = -1;
	private String message;
	private String query;

	public int getResult() {
		return result;
	}

	public void setResult(int result) {
		this.result = result;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getQuery() {
		return query;
	}

	public void setQuery(String query) {
		this.query = query;
	}
}
