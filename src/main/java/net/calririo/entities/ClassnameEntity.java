/*
 * Holds one class a user belongs to, built from a JSON object with optString, so a missing key
 * gives an empty string. constructStatuses turns a whole array into a list in array order.
 */
package net.calririo.entities;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户所在的一个班级：cid 班级编号，cname 班级名称。登录信息的 "class" 数组每项形如 {"cid", "cname"}。
 */
public class ClassnameEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	public String cid;
	public String cname;

	public ClassnameEntity() {
	}

	public ClassnameEntity(JSONObject obj) {
		cid = obj.optString("cid");
		cname = obj.optString("cname");
	}

	public static List<ClassnameEntity> constructStatuses(JSONArray array) throws JSONException {
		List<ClassnameEntity> list = new ArrayList<ClassnameEntity>();
		// A null array gives an empty list, never null. An element that is not an object makes
		// getJSONObject throw JSONException.
		if (array != null) {
			for (int i = 0; i < array.length(); i++) {
				list.add(new ClassnameEntity(array.getJSONObject(i)));
			}
		}
		return list;
	}

	public String getCid() {
		return cid;
	}

	public void setCid(String cid) {
		this.cid = cid;
	}

	public String getCname() {
		return cname;
	}

	public void setCname(String cname) {
		this.cname = cname;
	}
}
