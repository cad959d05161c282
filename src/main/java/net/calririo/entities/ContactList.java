/*
 * Holds one contact group, its title t and id, with the contacts in it, and turns a server
 * response into a list of such groups. constructStatuses walks result, then list, then each
 * group's own list, building a Contact from each entry's n and i.
 */
package net.calririo.entities;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContactList implements Serializable {

	private static final long serialVersionUID = 1L;
	/**
	 * 分组名称
	 */
	public String t;
	/**
	 * 分组id号
	 */
	public String id;
	/**
	 * 通讯录
	 */
	public List<Contact> list;

	/**
	 * @param t
	 *            分组名称
	 * @param id
	 *            分组编号
	 * @param list
	 *            通讯录
	 */
	public ContactList(String t,String id, List<Contact> list) {
		this.t = t;
		this.list = list;
		this.id= id;
	}

	public ContactList(JSONObject jsonObject) throws Exception{
		constructJson(jsonObject);
	}

	public ContactList() throws Exception{

	}
	
	public ContactList(String json) throws Exception{
		JSONObject jsonObject = new JSONObject(json);
		constructJson(jsonObject);
	}
	
	
	/**
	 * 构造 通讯录列表
	 * 
	 * @param json
	 */
	public static List<ContactList> constructStatuses(String json) {
		List<ContactList> statusList = new ArrayList<ContactList>();
		String resultJson ="";
		ContactList contactList = null;
		Contact contact=null;
		// Null or empty input gives an empty, non-null list rather than an error.
		if (json == null || json.equals("")) {
			return statusList;
		} else {
			resultJson = json;
		}
		try {
			JSONObject jsonObject = new JSONObject(resultJson);
			int result = jsonObject.getInt("result");
			// Any result other than 0 skips parsing and also gives the empty list; a missing
			// result throws and is caught below with the same outcome.
			if(result == 0){
				String listStr = jsonObject.getString("list");
				JSONArray jsonArray = new JSONArray(listStr);
				
				int jsonArrLength = jsonArray.length();
				for (int i = 0; i < jsonArrLength; i++) {
					
					List<Contact> clist = new ArrayList<Contact>();
					// jsonObject is reused, first for the group and then for each contact, so t
					// and id must be read before the inner loop overwrites it.
					jsonObject = new JSONObject(jsonArray.get(i).toString()); //新建一个jsonobject对象将每一个对象都放进去
					String t = jsonObject.getString("t");
					String id = jsonObject.getString("id");
					
					/** 联系人数组 */
					String contactStr = jsonObject.getString("list");
					JSONArray contactArr = new JSONArray(contactStr); // 新建一个 JSONArray 对象，里面是list，list是一个联系人列表，从0-n
					
					// 分组中有联系人时，才将该分组加入到 statusList 中
					if (contactArr.length() >= 1) {
						int contactLength = contactArr.length();
						for (int j = 0; j < contactLength; j++) {
							jsonObject = new JSONObject(contactArr.get(j).toString());
							String n = jsonObject.getString("n");
							String i2 = jsonObject.getString("i");							
							 contact = new Contact(n,i2);
							clist.add(contact);
						}
						// Example: group A with an empty list and group B with one contact give a
						// result holding only B, with one Contact.
						contactList = new ContactList(t,id,clist);
						
						statusList.add(contactList);
					}
				}
			}
			
		} catch (JSONException e) {
			// A JSONException is printed and the groups already added are returned, so a malformed
			// third group still leaves the first two, if they had contacts.
			e.printStackTrace();
		}
		return statusList;
	}
	
	/**
	 * 分析字符串，以获得相关数据
	 * 
	 * @param jsonObject
	 */
	private void constructJson(JSONObject jsonObject) {
	}

	
	
}
