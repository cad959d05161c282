/*
 * Serializable holder for two groups of int values with no logic beyond accessors. Msg carries
 * note, cook, attend, weekplan and news. Mine carries timeline, photo, video and activity.
 */
package net.calririo.entities;

import java.io.Serializable;

public class ColumnShow implements Serializable {

	/**
	 * Fixed so serialized forms stay compatible across builds. Msg and Mine are inner classes that
	 * are Serializable, so they serialize along with their enclosing ColumnShow.
	 */
	private static final long serialVersionUID = 6889349971557259735L;
	private Msg msg;
	private Mine mine;
	public ColumnShow() {
	}

	public Msg getMsg() {
		return msg;
	}

	public void setMsg(Msg msg) {
		this.msg = msg;
	}

	public Mine getMine() {
		return mine;
	}

	public void setMine(Mine mine) {
		this.mine = mine;
	}

	/**
	 * Msg and Mine are non-static inner classes, so each instance needs an enclosing ColumnShow
	 * (outer.new Msg()) and keeps a reference to it, which means serializing one also writes that
	 * ColumnShow. Neither declares a serialVersionUID, so their ids are computed from the class
	 * structure and change when fields change.
	 */
	public class Msg implements Serializable {
		private int note;
		private int cook;
		private int attend;
		private int weekplan;
		private int news;

		public int getNote() {
			return note;
		}

		public void setNote(int note) {
			this.note = note;
		}

		public int getCook() {
			return cook;
		}

		public void setCook(int cook) {
			this.cook = cook;
		}

		public int getAttend() {
			return attend;
		}

		public void setAttend(int attend) {
			this.attend = attend;
		}

		public int getWeekplan() {
			return weekplan;
		}

		public void setWeekplan(int weekplan) {
			this.weekplan = weekplan;
		}

		public int getNews() {
			return news;
		}

		public void setNews(int news) {
			this.news = news;
		}
	}

	public class Mine implements Serializable {
		private int timeline;
		private int photo;
		private int video;
		private int activity;

		/**
		 * The accessors are spelled TimeLine while the field is timeline.
		 */
		public int getTimeLine() {
			return timeline;
		}

		public void setTimeLine(int timeline) {
			this.timeline = timeline;
		}

		public int getPhoto() {
			return photo;
		}

		public void setPhoto(int photo) {
			this.photo = photo;
		}

		public int getVideo() {
			return video;
		}

		public void setVideo(int video) {
			this.video = video;
		}

		public int getActivity() {
			return activity;
		}

		public void setActivity(int activity) {
			this.activity = activity;
		}

	}

}
