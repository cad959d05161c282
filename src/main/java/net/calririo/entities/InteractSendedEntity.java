/*
 * Parses items from a server response object whose "query" key holds an array. Each item requires
 * its ids, counts and a nested "user" object, and may have a "fromfeedid" block and an expand
 * block. No constructor takes a raw string, so callers pass either a JSONObject or the whole
 * response to constructStatuses.
 */
package net.calririo.entities;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InteractSendedEntity implements Serializable
{
	public int fid;
	public int tid;
	public String userId;
	public String ct; 
	public int type;
	public String content;
	public int rnum;
	public int cnum;
	public int orignate;
	public ExpandEntity expandEntity;
	public UserEntity userEntity;
	public String senduserid;
	public int[] fromfeedIDArr;

	public InteractSendedEntity()
	{

	}


	public InteractSendedEntity(JSONObject json) throws Exception{
		constructJson(json);
	}



	private void constructJson(JSONObject json){
		try{
			// These keys and "user" are required in order; a missing one throws, and the fields
			// after it, including userEntity and userId, stay unset.
			fid = json.getInt("fid");
			tid = json.getInt("tid");
			ct = json.getString("ct");
			type = json.getInt("type");
			content = json.getString("content");
			// rnum is filled from the "rnum" key and holds the reply count.
			rnum = json.getInt("rnum");
			cnum = json.getInt("cnum");
			orignate = json.getInt("originate");
			JSONObject userOBJ = json.getJSONObject("user");
			userEntity = new UserEntity(userOBJ);
			userId = userEntity.getUid();
			if (!json.isNull("fromfeedid")) {
				// The value is read as text and parsed again as an object, so it may arrive either
				// as a nested object or as a JSON string.
				String expand_Json = json.getString("fromfeedid");
				JSONObject feedIDObj = new JSONObject(expand_Json);
				if(!feedIDObj.isNull("senduserid")){
					// "senduserid" is stored twice: as raw text here, and as an int array below.
					// If the value is not an array of ints, the exception ends parsing before
					// expand is read.
					senduserid = feedIDObj.getString("senduserid");
					JSONArray jArr = feedIDObj.getJSONArray("senduserid");
					fromfeedIDArr = new int[jArr.length()];
					for(int i =0,len=jArr.length();i<len;i++)
					{
						fromfeedIDArr[i] = jArr.getInt(i);
					}
				}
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

	public static List<InteractSendedEntity> constructStatuses(String jsonString){

		try {
			// Without a "query" key, or when the response is not a JSON object, the result is
			// null.
			JSONObject jo = new JSONObject(jsonString);
			if (!jo.isNull("query")) {
				JSONArray jArr = jo.getJSONArray("query");
				List<InteractSendedEntity> friendslist = new ArrayList<InteractSendedEntity>(jArr.length());
				for (int i = 0; i < jArr.length(); i++) {
					friendslist.add(new InteractSendedEntity(jArr.getJSONObject(i)));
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
