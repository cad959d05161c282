/*
 * Parses one interaction item from JSON, with the sender's name, avatar URL, counts and an
 * optional expand block. constructStatuses turns a JSON array into a list of these items. Fields
 * such as type, fromfeedIDArr, userEntity, terminalId, userId and userTerminal are filled only by
 * callers.
 */
package net.calririo.entities;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import net.calririo.utils.Utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InteractEntity implements Serializable
{
	public String uid;
	public String ct;
	public String content;
	/**
	 * Filled from the JSON key "originate".
	 */
	public int orignate;
	public int type;
	public int[] fromfeedIDArr;
	public int cnum;
	public int rnum;
	public String hurl;
	public String sname;
	public UserEntity userEntity;
	public ExpandEntity expandEntity;
	// 消息提醒(0:已读，1：未读)
	public int message_notification = 0;
	//用于终端消息推送标记
	public String terminalId;
	public String userId;
	public UserEntity userTerminal;

	public InteractEntity()
	{

	}

	public InteractEntity(String jsonString) throws Exception{
		super();
		JSONObject json = new JSONObject(jsonString);
		constructJson(json);
	}


	public InteractEntity(JSONObject json) throws Exception{
		constructJson(json);
	}



	private void constructJson(JSONObject json){
		try{
			// uid, ct, content and rnum are required in this order; a missing one throws, so hurl,
			// sname, cnum, originate and expand are never read.
			uid = json.getString("uid");
			ct = json.getString("ct");
			content = json.getString("content");
			rnum = json.getInt("rnum");

			if (!json.isNull("hurl")) {
				hurl = json.getString("hurl");
			}
			if (!json.isNull("sname")) {
				sname = json.getString("sname");
			}
			if (!json.isNull("cnum")) {
				cnum = json.getInt("cnum");
			}
			if (!json.isNull("originate")) {
				orignate = json.getInt("originate");
			}

			if (!json.isNull("expand")) {
				String expand_Json = json.getString("expand");
					expandEntity=new ExpandEntity(expand_Json);
			}
		}catch(JSONException je){
			je.printStackTrace();
		}catch(Exception e){

		}

	}

	public static List<InteractEntity> constructStatuses(String jsonString){
		try {
			// Gives null for empty input or for any parse error, discarding items already built.
			if (!Utils.isEmptyString(jsonString)) {
				JSONArray jArr = new JSONArray(jsonString);
				List<InteractEntity> friendslist = new ArrayList<InteractEntity>(jArr.length());
				for (int i = 0; i < jArr.length(); i++) {
					friendslist.add(new InteractEntity(jArr.getJSONObject(i)));
				}
				return friendslist;
			}
		} catch (JSONException e) {
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}



}
