/*
 * Serializable like record built by the JSONObject constructor from one entry of a zans array.
 * recordid is not in that entry, so it must be set afterwards with setRecordid.
 */
package net.calririo.entities;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 成长记录的一个赞：点赞人 uid、名字、头像等，recordid 为所属记录的 nid。
 * 服务器 "zans" 数组的每一项形如 {"uid", "sname", "desc", "hurl", "fans", "follows", "ptype"}。
 */
public class ZanEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	private int recordid;
	private long uid;
	private String sname;
	private String desc;
	private String hurl;
	private int fans;
	private int follows;
	private int ptype;

	public ZanEntity() {
	}

	public ZanEntity(JSONObject json) {
		uid = json.optLong("uid");
		// The "" default keeps name non-null, so the check below cannot fail on a missing key. For
		// example, "abc[1]" becomes "abc", and a name that starts with [ becomes empty.
		String name = json.optString("sname", "");
		// 名字中带[时只保留[之前的部分，与成长记录里其他用户名的处理相同
		sname = name.contains("[") ? name.substring(0, name.indexOf("[")) : name;
		// desc and hurl stay null when the key is missing or is JSON null, instead of getting
		// whatever fallback text optString would return.
		if (!json.isNull("desc")) {
			desc = json.optString("desc");
		}
		if (!json.isNull("hurl")) {
			hurl = json.optString("hurl");
		}
		// optInt returns 0 for a missing or non-numeric value, so a sparse entry yields zeros
		// rather than an exception.
		fans = json.optInt("fans");
		follows = json.optInt("follows");
		ptype = json.optInt("ptype");
	}

	public int getRecordid() {
		return recordid;
	}

	public void setRecordid(int recordid) {
		this.recordid = recordid;
	}

	public long getUid() {
		return uid;
	}

	public void setUid(long uid) {
		this.uid = uid;
	}

	public String getSname() {
		return sname;
	}

	public void setSname(String sname) {
		this.sname = sname;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getHurl() {
		return hurl;
	}

	public void setHurl(String hurl) {
		this.hurl = hurl;
	}

	public int getFans() {
		return fans;
	}

	public void setFans(int fans) {
		this.fans = fans;
	}

	public int getFollows() {
		return follows;
	}

	public void setFollows(int follows) {
		this.follows = follows;
	}

	public int getPtype() {
		return ptype;
	}

	public void setPtype(int ptype) {
		this.ptype = ptype;
	}
}
