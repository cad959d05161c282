/*
 * Reply wrapper in which query is a single string, the image address, rather than an object or a
 * list.
 */
package net.calririo.entities;

/**
 * 个人二维码, Gson 解析: {"result":0,"message":"","query":"二维码图片地址"}
 */
public class QRCodeData {

	private int result;
	private String message;
	private String query;

	public int getResult() {
		return result;
	}

	public String getMessage() {
		return message;
	}

	public String getQuery() {
		return query;
	}
}
