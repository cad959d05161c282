/*
 * Interprets a version-check reply by its "result" code: a positive code reads the details of a
 * newer version, 0 reads only "keyver", and -2 raises the application-wide bad-token flag. Any
 * other value leaves the fields empty.
 */
package net.calririo.entities;

import java.io.Serializable;

import net.calririo.student.AbaobaoApplication;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * version entity
 *
 */
public class VersionEntity implements Serializable{
	public int result;
	public String versionName;
	public String versionDesc;
	public String versionLink;
	public String versionUpgrade;
	public int keyver;
	
	public VersionEntity(){

	}

	public VersionEntity(JSONObject obj) throws Exception{
		constructJson(obj);
	}
	
	public VersionEntity(String struct) throws Exception{
		constructJson(new JSONObject(struct));
	}

	
	private void constructJson(JSONObject obj){
		try{
			result = obj.getInt("result");
			if(result>0){
				versionName = obj.getString("version");
				versionDesc = obj.getString("desc");
				versionLink = obj.getString("link");
				versionUpgrade = obj.getString("upgrade");
				keyver = obj.getInt("keyver");
			}else if(result==0){
				keyver = obj.getInt("keyver");
			}else if(result==-2){
				// Sets a static flag on the application class rather than a field here, so the
				// effect outlives this object.
				AbaobaoApplication.bBadToken = true;
			}
		}catch(JSONException e){
			e.printStackTrace();
		}
	}
}
