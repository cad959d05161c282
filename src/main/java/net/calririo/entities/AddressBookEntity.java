/*
 * Builds address-book contacts from server JSON in two layouts. The one-argument constructor reads
 * id, name, PostName, sUserId and sHeadUrl. The two-argument constructor reads id, name, position,
 * url and PostName, and derives userType from position. The static constructStatuses overloads
 * check the reply's result code, walk its query array and build one contact per element; the
 * second overload can keep only parents. A JSONException inside an element is printed and
 * swallowed, so keys read before the failing one keep their values and the rest stay at their
 * defaults.
 */
package net.calririo.entities;

import android.text.TextUtils;
import android.util.Log;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddressBookEntity implements Serializable {
	private int id;//userId
	private String name;//userName
	private int cid;
	private String cname;
	private int userType;//0代表家长, 1代表老师
	private int position;
	private String postName;
	private String url;
	public AddressBookEntity() {
	}
	public String getPostName() {
		return postName;
	}
	public void setPostName(String postName) {
		this.postName = postName;
	}
	public String getSortLetters() {
		return sortLetters;
	}
	public void setSortLetters(String sortLetters) {
		this.sortLetters = sortLetters;
	}
	private String uid;
	private int	flag;
	private String sortLetters;
	public AddressBookEntity(JSONObject json) throws Exception {
		constructJson(json);
	}
	/**
	 * In this layout position takes the sUserId value and userType is never set, so it stays 0.
	 */
	private void constructJson(JSONObject json) {
		Log.e("yyclang","联系人："+json);
		try {
			id = json.getInt("id");
			name = json.getString("name");
			// optString with a default means a missing PostName yields an empty string instead of
			// aborting the rest of the parse.
			postName = json.optString("PostName","");
			position = json.getInt("sUserId");
			url = json.getString("sHeadUrl");
		
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Only the presence of the boolean selects this layout; its value is not read and the flag
	 * field is not set.
	 */
	public AddressBookEntity(JSONObject json,boolean flag) throws Exception {
		constrJsonPerson(json);
	}
	/**
	 * 解析家长通讯录
	 * */
	private void constrJsonPerson(JSONObject json) {
		try {
			id = json.getInt("id");
			name =json.getString("name");
			position = json.getInt("position");
			// position 0 is a parent; every other position is school staff
			userType = position == 0 ? 0 : 1;
			url = json.getString("url");
			// getString throws when PostName is missing; because it is read last, the other fields
			// are already set and postName stays null.
			postName = json.getString("PostName");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	public static List<AddressBookEntity> constructStatuses(JSONObject object) throws Exception {
		// A non-zero result returns null rather than an empty list, so callers must check for
		// null; a missing result key throws out of the method.
		if(0!=object.getInt("result")){
			return null;
		}
		JSONArray jsonArray = object.getJSONArray("query");
		int size = jsonArray.length();
		List<AddressBookEntity> mList = new ArrayList<AddressBookEntity>(size);
		for (int i = 0; i< size;i++){
			mList.add(new AddressBookEntity(jsonArray.getJSONObject(i)));
		}
		return mList;
	}
	/**
	 * type 0 收录全部；type 1 只收录 userType 为 0 的联系人
	 * **/
	public static List<AddressBookEntity> constructStatuses(int type,JSONObject object) throws Exception {
		if(0!=object.getInt("result")){
			return null;
		}
		JSONArray jsonArray = object.getJSONArray("query");
		int size = jsonArray.length();
		List<AddressBookEntity> mList = new ArrayList<AddressBookEntity>(size);
		for (int i = 0; i< size;i++){
			AddressBookEntity b = new AddressBookEntity(jsonArray.getJSONObject(i),false);
			// Any type other than 0 or 1 adds nothing, which gives an empty list. Example: type 1
			// with positions 0, 3, 0 keeps the first and third contacts.
			if(0==type){
				mList.add(b);
			}else if(1==type&&0==b.getUserType()){
				mList.add(b);
			}
		}
		return mList;
	}
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getName() {
		// Null or empty names come back as a fixed placeholder, so this getter never returns null
		// or empty.
		if(TextUtils.isEmpty(name)){
			return "未录入";
		}
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public int getUserType() {
		return userType;
	}
	public void setUserType(int userType) {
		this.userType = userType;
	}
	public int getPosition() {
		return position;
	}
	public void setPosition(int position) {
		this.position = position;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public int getCid() {
		return cid;
	}

	public void setCid(int cid) {
		this.cid = cid;
	}

	public String getCname() {
		return cname;
	}

	public void setCname(String cname) {
		this.cname = cname;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public int getFlag() {
		return flag;
	}

	public void setFlag(int flag) {
		this.flag = flag;
	}
	@Override
	public String toString() {
		return "AddressBookEntity{postName='" + postName + "', name='" + name + "', userType=" + userType + ", position=" + position + ", cname='" + cname + "'}";
	}
}
