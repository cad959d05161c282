/*
 * Two-level reply wrapper: query holds an object whose only field is the image URL, so callers
 * must check query for null before reading it.
 */
package net.calririo.entities;

/**
 * 启动页图片, Gson 解析: {"result":0,"message":"","query":{"imgUrl":"http://..."}}
 */
public class WelcomePicData {

	private int result;
	private String message;
	private QueryBean query;

	public int getResult() {
		return result;
	}

	public String getMessage() {
		return message;
	}

	public QueryBean getQuery() {
		return query;
	}

	public static class QueryBean {

		private String imgUrl;

		public String getImgUrl() {
			return imgUrl;
		}
	}
}
