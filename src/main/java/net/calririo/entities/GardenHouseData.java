/*
 * Gson target for the campus page: query.menu gives the menu titles and query.advinfo.imgUrl the
 * banner image addresses. The fields have no setters.
 */
package net.calririo.entities;

import java.util.List;

/**
 * 园所页菜单与轮播图, Gson 解析:
 * {"result":0,"message":"","query":{"menu":[{"name":"..."}],"advinfo":{"imgUrl":["http://..."]}}}
 */
public class GardenHouseData {

	private int result;
	private String message;
	private QueryBean query;

	public int getResult() {
		return result;
	}

	public String getMessage() {
		return message;
	}

	/**
	 * Gson leaves a missing key null, so query, menu, advinfo and imgUrl can each be null and are
	 * checked level by level.
	 */
	public QueryBean getQuery() {
		return query;
	}

	public static class QueryBean {

		private List<MenuBean> menu;
		private AdvinfoBean advinfo;

		public List<MenuBean> getMenu() {
			return menu;
		}

		public AdvinfoBean getAdvinfo() {
			return advinfo;
		}

		/**
		 * 菜单项, name 即菜单标题 (AppConfig 按标题选图标和跳转页面).
		 */
		public static class MenuBean {

			private String name;

			public String getName() {
				return name;
			}
		}

		/**
		 * 轮播图地址列表.
		 */
		public static class AdvinfoBean {

			private List<String> imgUrl;

			public List<String> getImgUrl() {
				return imgUrl;
			}
		}
	}
}
