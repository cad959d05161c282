/*
 * Builds the list of classes that can be joined from a response object whose "query" value is a
 * JSON array of class objects. Each element supplies "cid" and "cname", stored as classid and
 * clsssname.
 */
package net.calririo.entities;

import java.util.ArrayList;

import net.calririo.utils.Utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Join_ClassEntity {
	private String classid;
	private String clsssname;
	
	public String getClassid() {
		return classid;
	}
	public void setClassid(String classid) {
		this.classid = classid;
	}
	public String getClsssname() {
		return clsssname;
	}
	public void setClsssname(String clsssname) {
		this.clsssname = clsssname;
	}
	
	public static ArrayList<Join_ClassEntity> constructJson(JSONObject json){
		try{
			// A missing "query" key throws here, and the method returns null.
			String query = json.getString("query");

			if (!Utils.isEmptyString(query)) {
				// The value is read as text and then parsed as an array, so it may arrive either
				// as an array or as a string holding one.
				JSONArray jArr = new JSONArray(query);
				ArrayList<Join_ClassEntity> collectionList = new ArrayList<Join_ClassEntity>(
						jArr.length());

				for (int i = 0; i < jArr.length(); i++) {
					JSONObject	jObj = new JSONObject(jArr.get(i).toString());
					Join_ClassEntity classE = new Join_ClassEntity();
					// Both keys are required; a missing one in any element makes the whole call
					// return null rather than a partial list.
					classE.setClassid(jObj.getString("cid"));
					classE.setClsssname(jObj.getString("cname"));
					collectionList.add(classE);
				}
				return collectionList;
			}
		}catch(JSONException je){
			je.printStackTrace();
		}catch(Exception e){
			e.printStackTrace();
		}
		return null;
	}
	
}
