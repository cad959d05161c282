/*
 * Holds the read and unread values for a sent interaction, copied as raw strings from the "read"
 * and "noread" keys. Either key may be missing, leaving that field null. Parse errors are
 * swallowed, so the string constructor throws only when its input is not a JSON object.
 */
package net.calririo.entities;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class InteractSendedReadedUser implements Serializable
{
	private String noread;
	private String read;
	
	
	
	
	public InteractSendedReadedUser()
	{

	}

	
	public InteractSendedReadedUser(JSONObject json) throws Exception{
		constructJson(json);
	}



	public InteractSendedReadedUser(String jsonString) throws Exception {
		JSONObject json = new JSONObject(jsonString);
		constructJson(json);
	}


	private void constructJson(JSONObject json){
		try{
			if(!json.isNull("noread"))
			{
				noread = json.getString("noread");
			}
			if(!json.isNull("read"))
			{
				read = json.getString("read");
			}

		}catch(JSONException je){
			je.printStackTrace();
		}catch(Exception e){
		}
	}


	public String getNoread() {
		return noread;
	}


	public void setNoread(String noread) {
		this.noread = noread;
	}


	public String getRead() {
		return read;
	}


	public void setRead(String read) {
		this.read = read;
	}


	

}
