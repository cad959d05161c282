/*
 * Turns one person record from a server JSON reply into a serializable bean, and groups the beans
 * from a whole reply into named lists. The constructor hands the JSON to constructJson, which
 * reads each key with opt accessors, so absent keys become empty strings or 0 rather than
 * failures. It then copies any "notepics" array and derives age from the birthday's leading year.
 * constructStatuses checks the reply's "result" code before building entities for "query" and any
 * family members nested in it, and getLargePics derives and caches full-size picture links on
 * first use.
 */
package net.calririo.entities;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.calririo.utils.Utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Student entity
 *
 */
public class StudentInfoEntity implements Serializable{
	private String pid;
	private String uid;
	private String type;
	private String name;
	private String cname;
	private String sex;
	private String hurl;
	private String mobile;
	private String backgroud;
	private String birthday;
	/**
	 * Computed once in constructJson from the birthday and the current date; setBirthday does not
	 * recompute it.
	 */
	private int age;
	private String groupid;
	private String huser;


	public StudentInfoEntity(JSONObject obj) throws Exception{
		constructJson(obj);
	}

	private void constructJson(JSONObject obj){
		// Any failure while parsing is printed and swallowed, so the constructor still returns an
		// entity holding whatever fields were set before the failure.
		try{			
				pid= obj.optString("pid");
				uid = obj.optString("uid");
				type = obj.optString("type");
				name=obj.optString("name");
				cname=obj.optString("cname");
				sex=obj.optString("sex");
				hurl=obj.optString("hurl");
				backgroud=obj.optString("background");
				birthday=obj.optString("birthday");
				// Like the optString reads, optInt tolerates a missing "position", leaving it 0.
				position = obj.optInt("position");
				mobile = obj.optString("mobile");
				groupid = obj.optString("groupid");
				huser = obj.optString("huser");

				JSONArray pics_array = obj.optJSONArray("notepics");
				if(pics_array!=null){
					pics = new String[pics_array.length()];
					for(int i = 0; i< pics_array.length();i++){
						pics[i] = pics_array.get(i).toString();
					}
				}
				
				
				if(Utils.isEmptyString(birthday)){
					age=0;
				}else{
					// Only the first four characters of each date are compared, so month and day
					// are ignored: with current year Y and a birthday starting Y-3, age is 3. A
					// birthday that is shorter or non-numeric throws, is caught below, and leaves
					// age at 0.
					age=Integer.valueOf(Utils.getCurrentDate().substring(0,4))-(Utils.isEmptyString(birthday)?0:Integer.valueOf(birthday.substring(0,4)));
				}
		}catch(JSONException e){
			e.printStackTrace();
		}catch (Exception e) {
				e.printStackTrace();
			}
		
	}


	/**
	 * Returns null unless "result" is 0; otherwise "defalut_baby" and "baby_list" hold the single
	 * entity built from "query", and a family's lists replace or join them when "query" has them.
	 */
	public static Map<String, List<StudentInfoEntity>> constructStatuses(JSONObject obj) throws Exception{
		// Stays null for a non-zero result, so callers must check for null before reading lists.
		Map<String, List<StudentInfoEntity>> mapData=null;
		if(obj.getInt("result")==0){
			// Null when "query" is absent or not an object; the entity built from it then fails
			// inside constructJson, which catches the error, so it keeps all default fields.
			JSONObject entity = obj.optJSONObject("query");
					
			mapData=new HashMap<String,List<StudentInfoEntity>>();

			List<StudentInfoEntity> notices = new ArrayList<StudentInfoEntity>();

			List<StudentInfoEntity> defalut_baby = new ArrayList<StudentInfoEntity>();


				// The same instance goes into both lists, so a change to it shows through either
				// key.
				StudentInfoEntity notice = new StudentInfoEntity(entity);
				defalut_baby.add(notice);
				mapData.put("defalut_baby", defalut_baby);
			
				notices.add(notice);
				mapData.put("baby_list", notices);

				// a parent's reply also holds the family: "father", "mother" (one each), "parent_list", "baby_list"
				for (String key : new String[] { "father", "mother", "parent_list", "baby_list" }) {
					Object value = entity == null ? null : entity.opt(key);
					// A lone object is wrapped into a one-element array so single and multiple
					// members share one loop; any other value type is skipped.
					JSONArray members = value instanceof JSONObject ? new JSONArray().put(value)
							: value instanceof JSONArray ? (JSONArray) value : null;
					if (members != null) {
						List<StudentInfoEntity> list = new ArrayList<StudentInfoEntity>();
						for (int i = 0; i < members.length(); i++) {
							list.add(new StudentInfoEntity(members.getJSONObject(i)));
						}
						mapData.put(key, list);
					}
				}
				
			
			
		}else{
			mapData=null;
		}
		
		return mapData;
	}

	public String getMobile() {
		return mobile;
	}


	public void setMobile(String mobile) {
		this.mobile = mobile;
	}


	public int getUserType() {
		return userType;
	}


	public void setUserType(int userType) {
		this.userType = userType;
	}

	/**
	 * Never read from JSON; it stays 0 until setUserType is called.
	 */
	private int userType;

	public String getPid() {
		return pid;
	}


	public void setPid(String pid) {
		this.pid = pid;
	}


	public String getUid() {
		return uid;
	}


	public void setUid(String uid) {
		this.uid = uid;
	}


	public String getType() {
		return type;
	}


	public void setType(String type) {
		this.type = type;
	}


	public String getName() {
		return name;
	}


	public void setName(String name) {
		this.name = name;
	}


	public String getSex() {
		return sex;
	}


	public void setSex(String sex) {
		this.sex = sex;
	}


	public String getHurl() {
		return hurl;
	}


	public void setHurl(String hurl) {
		this.hurl = hurl;
	}


	public String getBackgroud() {
		return backgroud;
	}


	public void setBackgroud(String backgroud) {
		this.backgroud = backgroud;
	}


	public String getBirthday() {
		return birthday;
	}


	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}


	public int getAge() {
		return age;
	}


	public void setAge(int age) {
		this.age = age;
	}



	public String getGroupId(){
		return groupid;
	}
	
	public String getHuser(){
		return huser;
	}

	private String[] pics;

	public String[] getPics() {
		return pics;
	}

	private String[] largePics;
	public String[] getLargePics() {
		// Built on the first call and cached. Every "small" in a link is replaced, for example
		// ".../small/a.jpg" becomes ".../source/a.jpg".
		if(largePics==null){
			largePics = new String[pics.length];
			for(int i = 0 ; i < pics.length;i++){
				largePics[i] = pics[i].replace("small", "source");
			}
		}
		return largePics;
	}


	private int position;

	public int getPosition(){
		return position;
	}
	public String getCname() {
		return cname;
	}
	public void setCname(String cname) {
		this.cname = cname;
	}

}
