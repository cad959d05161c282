/*
 * A user summary parsed from JSON with position, school id, user kind, name, avatar URL and uid,
 * all kept as strings. Single objects come from the constructors, and constructStatuses turns a
 * JSON array string into a list by building one entity per element.
 */
package net.calririo.entities;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import net.calririo.utils.Utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description 首页获取未读条数的一些相关数据
 * 
 */
public class ReceivedEntity implements Serializable {
	public String Position;
	public String SchoolId;
	public String UserMold;
	public String sname;
	public String hurl;
	public String uid;
	
	public ReceivedEntity() {
	}

	/**
	 * Constructor
	 * 
	 * @param jsonObj
	 * @throws Exception
	 */
	public ReceivedEntity(JSONObject jsonObj) throws Exception {
		constructJson(jsonObj);
	}

	/**
	 * Constructor
	 * 
	 * @param jsonString
	 * @throws Exception
	 */
	public ReceivedEntity(String jsonString) throws Exception {
		constructJson(new JSONObject(jsonString));
	}
	
	/**
	 * Each key is copied only when present and not JSON null, so absent keys leave the field null.
	 * getString turns numbers into text, e.g. 3 becomes "3", which is why numeric ids fit in
	 * String fields.
	 */
	private void constructJson(JSONObject jsonObj) {
		try {
			if (!jsonObj.isNull("Position")) {
				Position = jsonObj.getString("Position");
			}
			if (!jsonObj.isNull("SchoolId")) {
				SchoolId = jsonObj.getString("SchoolId");
			}
			if (!jsonObj.isNull("UserMold")) {
				UserMold = jsonObj.getString("UserMold");
			}
			if (!jsonObj.isNull("sname")) {
				sname = jsonObj.getString("sname");
			}
			if (!jsonObj.isNull("hurl")) {
				hurl = jsonObj.getString("hurl");
			}
			if (!jsonObj.isNull("uid")) {
				uid = jsonObj.getString("uid");
			}
		} catch (JSONException e) {
		}
		
	}

	public String getPosition() {
		return Position;
	}

	public void setPosition(String position) {
		Position = position;
	}

	public String getSchoolId() {
		return SchoolId;
	}

	public void setSchoolId(String schoolId) {
		SchoolId = schoolId;
	}

	public String getUserMold() {
		return UserMold;
	}

	public void setUserMold(String userMold) {
		UserMold = userMold;
	}

	public String getHurl() {
		return hurl;
	}

	public void setHurl(String hurl) {
		this.hurl = hurl;
	}

	public String getSname() {
		return sname;
	}

	public void setSname(String sname) {
		this.sname = sname;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	/**
	 * Returns null for an empty string or invalid JSON, while "[]" gives an empty list. If any
	 * element fails to parse, the whole result is null.
	 */
	public static List<ReceivedEntity> constructStatuses(String jasonArrayStr) {
		try {
			if (!Utils.isEmptyString(jasonArrayStr)) {
				JSONArray array = new JSONArray(jasonArrayStr);
				List<ReceivedEntity> result = new ArrayList<ReceivedEntity>(
						array.length());
				for (int i = 0, j = array.length(); i < j; i++) {
					// Throws for an element that is not an object, which ends the loop and yields
					// null.
					JSONObject jsonObj = array.getJSONObject(i);
					result.add(new ReceivedEntity(jsonObj));
				}
				return result;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}
}
