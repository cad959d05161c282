/*
 * Three-level reply wrapper: the top level carries result and message, query wraps a menu list,
 * and each menu item pairs a display name with a URL. Any level stays null if the reply omits it,
 * so callers check each level before going deeper.
 */
package net.calririo.entities;

import java.util.List;

/**
 * 在线缴费菜单, Gson 解析:
 * {"result":0,"message":"","query":{"menu":[{"name":"缴费大厅","url":"http://..."},{"name":"使用帮助","url":"http://..."}]}}
 */
public class OnlinePayData {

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

		private List<MenuBean> menu;

		public List<MenuBean> getMenu() {
			return menu;
		}

		public static class MenuBean {

			private String name;
			private String url;

			public String getName() {
				return name;
			}

			public String getUrl() {
				return url;
			}
		}
	}
}
