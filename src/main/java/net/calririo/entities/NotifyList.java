/*
 * A notice list item filled by Gson from JSON whose keys match the field names, which is why most
 * fields have only getters. It carries the publisher, the content, thumbnail URLs, a read flag,
 * the publish time and a pinned flag. Derived values are built on read: large image URLs, the time
 * in milliseconds and the pinned flag as a boolean.
 */
package net.calririo.entities;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

import net.calririo.student.R;
import net.calririo.utils.Utils;

public class NotifyList {

	private String f_name;

	private String f_file;

	/**
	 * 是否是已读推送(1:已读,0:未读)
	 */
	private int issms;

	@Override
	public String toString() {
		// Assumes Gson filled user, since it dereferences it directly.
		return user.sname;
	}

	public String getF_name() {
		return f_name;
	}

	public void setF_name(String f_name) {
		this.f_name = f_name;
	}

	public String getF_file() {
		return f_file;
	}

	public void setF_file(String f_file) {
		this.f_file = f_file;
	}

	public int getIssms() {
		return issms;
	}

	public void setIssms(int issms) {
		this.issms = issms;
	}

	public static class User {

		private long userid;

		private String sname;

		private long schoolid;

		private int position;

		private String hurl;

		private int usermold;

		public long getUserid() {
			return userid;
		}

		public String getSname() {
			return sname;
		}

		public long getSchoolid() {
			return schoolid;
		}

		public String getHurl() {
			return hurl;
		}

		public int getPosition() {
			return position;
		}

		public int getUsermold() {
			return usermold;
		}

		/**
		 * usermold 0 and 1 map to fixed labels. Any other value falls back to the position label
		 * from Utils.getPositionString.
		 */
		public String getPositionStr(Context context){
			if (usermold == 0)//注册用户
				return context.getString(R.string.registUser);
			else if (usermold == 1)//被删除用户
				return context.getString(R.string.removedUser);
			else
				return Utils.getPositionString(context, position);
		}
	}

	private User user;

	private String nid;// 通知表的Id

	private String content;// 通知内容

	private String[] pics;

	// pics 中各图片地址的大图版本
	private String[] largePics;

	private long ct; // 发布时间

	private int istop; //- 是否置顶（推送属性置顶）,0:否,1:是

	public String getNid() {
		return nid;
	}



	public String getContent() {
		return content;
	}

	public String[] getPics() {
		return pics;
	}

	/**
	 * Built once on first call and cached. Each thumbnail URL has "alumb170" replaced by "600",
	 * e.g. ".../alumb170/a.jpg" becomes ".../600/a.jpg", and URLs without that part stay
	 * unchanged. Needs pics to be non-null.
	 */
	public String[] getLargePics() {
		if (largePics == null) {
			largePics = new String[pics.length];
			for (int i=0; i< pics.length; i++){
				largePics[i] = pics[i].replace("alumb170","600");
			}
		}
		return largePics;
	}


	public long getCt() {
		// Stored in seconds and returned in milliseconds, e.g. 1500000000 gives 1500000000000.
		return ct*1000L;
	}

	public User getUser() {
		return user;
	}

	public boolean getIstop() {
		// Any non-zero value counts as pinned.
		return istop != 0;
	}

	public static List<NotifyList> json2Bean(String json){
		List<NotifyList> returnList = new Gson().fromJson(json, new TypeToken<List<NotifyList>>(){}.getType());
		return returnList;
	}
}
