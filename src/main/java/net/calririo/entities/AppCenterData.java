/*
 * Gson target for the app-center reply: result and message sit at the top level, and the app names
 * sit under query.data. Gson fills the private fields directly, since there are no setters.
 */
package net.calririo.entities;

import java.util.List;

/**
 * 应用中心列表, Gson 解析:
 * {"result":0,"message":"","query":{"data":[{"appName":"..."}]}}
 */
public class AppCenterData {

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

		private List<DataBean> data;

		public List<DataBean> getData() {
			return data;
		}

		public static class DataBean {

			private String appName;

			public String getAppName() {
				return appName;
			}
		}
	}
}
