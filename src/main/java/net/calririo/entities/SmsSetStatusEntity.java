/*
 * Reads three reminder switches from the "query" object of a reply. A switch keeps 0 when its key,
 * or the whole "query", is absent.
 */
package net.calririo.entities;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取短信提醒设置状态
 * 
 */
public class SmsSetStatusEntity implements Serializable {
	
	private int empl;//每日通知是否提醒，0,不提醒，1，提醒
	private int inter;//- 后台通知提醒首次，1，提醒
	private int menu;//- 每周菜谱提醒，1，提醒

	public SmsSetStatusEntity() {
	}

	/**
	 * Constructor
	 * 
	 * @param jsonObj
	 * @throws Exception
	 */
	public SmsSetStatusEntity(JSONObject jsonObj) throws Exception {
		constructJson(jsonObj);
	}

	/**
	 * Constructor
	 * 
	 * @param jsonString
	 * @throws Exception
	 */
	public SmsSetStatusEntity(String jsonString) throws Exception {
		constructJson(new JSONObject(jsonString));
	}
	
	/**
	 * getInt accepts numeric strings, e.g. "1" gives 1. A non-numeric value throws, is logged, and
	 * leaves that switch and the ones read after it at 0.
	 */
	private void constructJson(JSONObject jsonObj) {
		try {
			if (!jsonObj.isNull("query")) {
				JSONObject obj = jsonObj.getJSONObject("query");
				if (!obj.isNull("empl")) {
					empl = obj.getInt("empl");
				}
				if (!obj.isNull("inter")) {
					inter = obj.getInt("inter");
				}
				if (!obj.isNull("menu")) {
					menu = obj.getInt("menu");
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}

	public int getEmpl() {
		return empl;
	}

	public void setEmpl(int empl) {
		this.empl = empl;
	}

	public int getInter() {
		return inter;
	}

	public void setInter(int inter) {
		this.inter = inter;
	}

	public int getMenu() {
		return menu;
	}

	public void setMenu(int menu) {
		this.menu = menu;
	}


}
