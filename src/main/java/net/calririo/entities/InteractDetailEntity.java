/*
 * Holds one message of an interaction thread parsed from JSON, plus client-side display state.
 * Parsing fills only content, ct, senduid, feedid and expand. The other fields are set by callers,
 * and constructStatuses maps a JSON array to a list of these entities.
 */
package net.calririo.entities;

import java.util.ArrayList;
import java.util.List;

import net.calririo.utils.Utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InteractDetailEntity
{
	public String content;
	public String ct;
	public ExpandEntity expand;
	public String senduid;
	public String feedid;
	private String massage;
	private String userName;
	public String fuid;
	//是否将此数据展示在聊天界面（当收到的消息不属于当前聊天对象时，将不在界面上显示）
	public boolean bShowData = false;
	public String bShowDataText="";
	//发送状态：0为正在发送、1为成功、2失败
	public int send_status=0;
	public UserEntity userEntity;

	public InteractDetailEntity()
	{

	}

	public InteractDetailEntity(String jsonString) throws Exception{
		super();
		JSONObject json = new JSONObject(jsonString);
		constructJson(json);
	}


	public InteractDetailEntity(JSONObject json) throws Exception{
		constructJson(json);
	}



	private void constructJson(JSONObject json){
		// Every key is optional. A JSONException is printed, and any other exception, including
		// one raised while building ExpandEntity, is discarded silently; either one leaves the
		// fields after it unset.
		try{

			if (!json.isNull("content")) {
				content = json.getString("content");
			}
			if (!json.isNull("ct")) {
				ct = json.getString("ct");
			}
			if (!json.isNull("senduid")) {
				senduid = json.getString("senduid");
			}
			if (!json.isNull("feedid")) {
				feedid = json.getString("feedid");
			}
			if (!json.isNull("expand")) {
				expand = new ExpandEntity(json.getString("expand"));
			}
		}catch(JSONException je){
			je.printStackTrace();
		}catch(Exception e){

		}

	}

	public static List<InteractDetailEntity> constructStatuses(String jsonString){
		try {
			// Gives null for empty input or for any parse error; a JSONException here returns null
			// without logging.
			if (!Utils.isEmptyString(jsonString)) {
				JSONArray jArr = new JSONArray(jsonString);
				List<InteractDetailEntity> friendslist = new ArrayList<InteractDetailEntity>(jArr.length());
				for (int i = 0; i < jArr.length(); i++) {
					friendslist.add(new InteractDetailEntity(jArr.getJSONObject(i)));
				}
				return friendslist;
			}
		} catch (JSONException e) {
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}


	public void setcontent(String value){
		content = value;
	}

	public int getSend_status() {
		return send_status;
	}

	public void setSend_status(int send_status) {
		this.send_status = send_status;
	}


	public String getMassage() {
		return massage;
	}


	public void setMassage(String massage) {
		this.massage = massage;
	}


	public String getUserName() {
		return userName;
	}


	public void setUserName(String userName) {
		this.userName = userName;
	}


	public String getFuid() {
		return fuid;
	}


	public void setFuid(String fuid) {
		this.fuid = fuid;
	}



}
