/*
 * Reply wrapper for a menu list: result and message describe the call, and query holds the
 * entries, each carrying only a name.
 */
package net.calririo.entities;

import java.util.List;

/**
 * "我的"页应用菜单, Gson 解析:
 * {"result":0,"message":"","query":[{"name":"..."}]}
 */
public class MyData {

	private int result;
	private String message;
	private List<QueryBean> query;

	public int getResult() {
		return result;
	}

	public String getMessage() {
		return message;
	}

	public List<QueryBean> getQuery() {
		return query;
	}

	public static class QueryBean {

		private String name;

		public String getName() {
			return name;
		}
	}
}
