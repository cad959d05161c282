/*
 * Holds the logged-in user's id, name and position, plus the list of their classes built by
 * ClassnameEntity.constructStatuses from the "class" member. classname mirrors the name of the
 * first class in that list, so it is set only when at least one class was parsed.
 */
package net.calririo.entities;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户登陆后用户信息
 */
public class Login_User_Info implements Serializable {

	// 用户UID
	public String sid;
	// 用户姓名
	public String sname;
	// 用户职位
	public String position;

	//用户班级信息
	public String classname;
	//用户班级信息
	public List<ClassnameEntity> classnameEntityList = new ArrayList<>();

	public Login_User_Info() {

	}

	/**
	 * Constructor
	 * 
	 * @param jsonString
	 * @throws Exception
	 */
	public Login_User_Info(String jsonString) throws Exception {
		constructJson(new JSONObject(jsonString));
	}

	/**
	 * Constructor
	 * 
	 * @param jsonObj
	 * @throws Exception
	 */
	public Login_User_Info(JSONObject jsonObj) throws Exception {
		constructJson(jsonObj);
	}
	
	/**
	 * A missing "sid", "sname" or "position" throws, and the exception is swallowed silently, so
	 * fields read before the failure keep their values and later ones stay null. If class parsing
	 * fails, the list keeps its empty default.
	 */
	private void constructJson(JSONObject jsonObj) {
		try {
			sid = jsonObj.getString("sid");
			sname = jsonObj.getString("sname");
			position = jsonObj.getString("position");

			if (!jsonObj.isNull("class")) {
				// The value is read as text and re-parsed, so a real array or a string holding an
				// array both work.
				String jasonArrayStr = jsonObj.getString("class");
				JSONArray array = new JSONArray(jasonArrayStr);
				try {
					classnameEntityList = ClassnameEntity.constructStatuses(array);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			// The null check covers constructStatuses returning null.
			if (classnameEntityList != null && classnameEntityList.size() > 0){
				classname = classnameEntityList.get(0).getCname();
			}

		} catch (JSONException e) {

		}

	}

}
