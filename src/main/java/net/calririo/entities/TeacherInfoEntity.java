/*
 * Builds a teacher record from a whole server reply rather than a bare record: constructJson
 * requires "result" to be 0, then reads fields from the nested "query" object with opt accessors.
 * A parse failure is printed and leaves the entity partly filled. Only the String constructor can
 * throw, and only when its text is not valid JSON. Picture links and their lazily derived large
 * versions work as in the student entity.
 */
package net.calririo.entities;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Teacher entity
 *
 */
public class TeacherInfoEntity implements Serializable{
	private String uid;
	private String name;
	private String cname;
	private String hurl;
	private int position;
	private String mobile;
	private String huser;
	private String groupid;
	private String birthday;

	public TeacherInfoEntity(JSONObject obj) throws Exception{
		constructJson(obj);
	}
	
	public TeacherInfoEntity(String struct) throws Exception{
		constructJson(new JSONObject(struct));
	}
	
	private void constructJson(JSONObject obj){
		try{			
			// getInt throws when "result" is absent; the exception is caught below and every field
			// stays null or 0.
			if(obj.getInt("result")==0){
				
				// A missing or JSON-null "query" returns early with defaults, instead of letting
				// getJSONObject throw.
				if(obj.isNull("query")){
					return;
				}
				JSONObject entity = obj.getJSONObject("query");
				uid = entity.optString("uid");
				name=entity.optString("name");
				cname=entity.optString("cname");
				hurl=entity.optString("hurl");
				position = entity.optInt("position");
				mobile = entity.optString("mobile");
				birthday=entity.optString("birthday");
				huser = entity.optString("huser");
				groupid = entity.optString("groupid");
				
				JSONArray pics_array = entity.optJSONArray("notepics");
				if(pics_array!=null){
					pics = new String[pics_array.length()];
					for(int i = 0; i< pics_array.length();i++){
						// Each element is stored as its toString() text, so a non-string element
						// keeps its JSON form.
						pics[i] = pics_array.get(i).toString();
					}
				}
			}
		}catch(JSONException e){
			e.printStackTrace();
		}catch (Exception e) {
				e.printStackTrace();
			}
		
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCname() {
		return cname;
	}

	public void setCname(String cname) {
		this.cname = cname;
	}

	public String getHurl() {
		return hurl;
	}

	public void setHurl(String hurl) {
		this.hurl = hurl;
	}

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getHuser() {
		return huser;
	}
	
	private String[] pics;

	public String[] getPics() {
		return pics;
	}
	
	private String[] largePics;
	public String[] getLargePics() {
		// Built once and cached; each link has every "small" replaced with "source".
		if(largePics==null){
			largePics = new String[pics.length];
			for(int i = 0 ; i < pics.length;i++){
				largePics[i] = pics[i].replace("small", "source");
			}
		}
		return largePics;
	}

	public String getGroupid() {
		return groupid;
	}

	public String getBirthday() {
		return birthday;
	}
	
}
