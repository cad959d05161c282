/*
 * Holds one contact as a public name n and number i; ContactList.constructStatuses fills both
 * through the two-argument constructor, one per entry of a group's list.
 */
package net.calririo.entities;

import java.io.Serializable;

import org.json.JSONObject;

public class Contact implements Serializable{
	/**
	 * 联系人名称
	 */
	public String n;
	/**
	 * 联系人号码
	 */
	public String i;
	
	/**
	 * @param n 联系人名称
	 * @param i 联系人号码
	 */
	public Contact(String n, String i) {
		this.n = n;
		this.i = i;
	}

	public Contact(JSONObject jsonObject) throws Exception{

		constructJson(jsonObject);
	}

	public Contact() throws Exception{

	}
	
	public Contact(String json) throws Exception{
		JSONObject jsonObject = new JSONObject(json);
		constructJson(jsonObject);
	}
	
	private void constructJson(JSONObject jsonObject){
		
	}
}
