/*
 * Holds one course entry, a time ct and a note content, and parses JSON array text into a list of
 * them. Parsing sets only ct and content; cookid, userid and expandEntity change only through
 * setters.
 */
package net.calririo.entities;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import net.calririo.utils.Utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CourseEntity implements Serializable {
	/** 时间 */
	private String ct;
	
	/** 食谱Id */
	private int cookid;

	/** 用户id */
	private int userid;
	/** 备注 */
	private String content;
	
	private ExpandEntity expandEntity;
	
	private List<CookEntity> cookList = new ArrayList<CookEntity>();
	
	public CourseEntity() {
	}

	public CourseEntity(String json) throws Exception {
		JSONObject jsonObject = new JSONObject(json);
		constructJson(jsonObject);
	}

	public CourseEntity(JSONObject jsonObject) throws Exception {
		constructJson(jsonObject);
	}

	/**
	 * 分析字符串，以获得相关数据
	 * 
	 * @param jsonObject
	 */
	private void constructJson(JSONObject jsonObject) {
		try {
			// isNull is true both for a missing key and for a JSON null, so ct stays null in
			// either case.
			if (!jsonObject.isNull("ct")) {
				ct = jsonObject.getString("ct");
			}
			
			// content is set only when present, not null and not rejected by Utils.isEmptyString;
			// otherwise it stays null.
			if (!jsonObject.isNull("content")
					&& !Utils.isEmptyString(jsonObject.getString("content"))) {
				content = jsonObject.getString("content");
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 构造 食谱列表
	 * 
	 * @param jsonData
	 */
	public static List<CourseEntity> constructStatuses(String jsonData) {
		JSONArray jsonArray;
		JSONObject aJsonObject;
		try {
			if (!Utils.isEmptyString(jsonData)) {
				jsonArray = new JSONArray(jsonData);
				int total = jsonArray.length();
				
				// Sized to the array length, and the loop adds one entry per element in array
				// order.
				List<CourseEntity> timeCourseList = new ArrayList<CourseEntity>(total);
				
				CourseEntity timeCourseEntity;
				
				for (int i = 0; i < total; i++) {
					// getJSONObject throws when an element is not an object; the catch then drops
					// the entries built so far and the method returns null. Errors inside the
					// CourseEntity constructor are caught there and never reach this loop.
					aJsonObject = jsonArray.getJSONObject(i);
					timeCourseEntity = new CourseEntity(aJsonObject);
					timeCourseList.add(timeCourseEntity);
				}
				
				return timeCourseList;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			
			e.printStackTrace();
		}
		return null; // 数据为空或解析json失败的话，就返回null
	}

	public String getCt() {
		return ct;
	}

	public void setCt(String ct) {
		this.ct = ct;
	}

	public int getCookid() {
		return cookid;
	}

	public void setCookid(int cookid) {
		this.cookid = cookid;
	}

	public int getUserid() {
		return userid;
	}
	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setUserid(int userid) {
		this.userid = userid;
	}

	public ExpandEntity getExpandEntity() {
		return expandEntity;
	}

	public void setExpandEntity(ExpandEntity expandEntity) {
		this.expandEntity = expandEntity;
	}

	
	
}
