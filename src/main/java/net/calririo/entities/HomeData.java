/*
 * Gson target for the campus home page. The reply's query holds the latest news, class notices,
 * shuttle times, daily menus and the payment switch, and any nested field is null when the reply
 * lacks it. RetBean.isToday matches a menu entry against the device's current date.
 */
package net.calririo.entities;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 园所首页, Gson 解析:
 * {"result":0,"message":"","query":{"news":{"title":"..."},
 *  "notice":[{"time":"...","content":"...","pics":["http://..."]}],
 *  "shuttle":[接送时间(毫秒),...],
 *  "ret":[{"week":"周一","content":"...","time":"yyyy-MM-dd"}],
 *  "ifpay":"1"}}
 */
public class HomeData {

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

		private NewsBean news;
		private List<NoticeBean> notice;
		/**
		 * Elements are Long, so a JSON null inside the array stays null rather than 0.
		 */
		private List<Long> shuttle;
		private List<RetBean> ret;
		/**
		 * 在线缴费开关: "1" 开启, 其它关闭.
		 */
		private String ifpay;

		public NewsBean getNews() {
			return news;
		}

		public List<NoticeBean> getNotice() {
			return notice;
		}

		public List<Long> getShuttle() {
			return shuttle;
		}

		public List<RetBean> getRet() {
			return ret;
		}

		public String getIfpay() {
			return ifpay;
		}

		/**
		 * 最新园所新闻.
		 */
		public static class NewsBean {

			private String title;

			public String getTitle() {
				return title;
			}
		}

		/**
		 * 班级通知.
		 */
		public static class NoticeBean {

			private String time;
			private String content;
			private List<String> pics;

			public String getTime() {
				return time;
			}

			public String getContent() {
				return content;
			}

			public List<String> getPics() {
				return pics;
			}
		}

		/**
		 * 一天的菜谱.
		 */
		public static class RetBean {

			private String week;
			private String content;
			/**
			 * 日期, yyyy-MM-dd 开头.
			 */
			private String time;

			public String getWeek() {
				return week;
			}

			public String getContent() {
				return content;
			}

			public String getTime() {
				return time;
			}

			/**
			 * 菜谱日期是否为今天 (比较 time 的 yyyy-MM-dd 部分).
			 */
			public boolean isToday() {
				if (time == null) {
					return false;
				}
				// Today is formatted in the device's default time zone with zero-padded month and
				// day, so time has to use the same padding to match. A new formatter is made on
				// each call, so no SimpleDateFormat instance is shared.
				String today = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date());
				// Surrounding blanks are trimmed first, and startsWith ignores anything after the
				// date, such as a clock time.
				return time.trim().startsWith(today);
			}
		}
	}
}
