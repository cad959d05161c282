/*
 * Audio attachment record filled from a JSON object or JSON text with the keys url, size and
 * timelen; this parsing does not set audio_pic.
 */
package net.calririo.entities;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class AudioEntity  implements Serializable {
	public String audio_url;
	public String audio_size;
	public String audio_length;
	public String audio_pic;

	
	public AudioEntity(){
		
	}
	public AudioEntity(JSONObject json) throws Exception{
		constructJson(json);
	}
	
	private void constructJson(JSONObject json){
		try {
			// A missing key is printed and stops parsing, so only the fields read before it are
			// set.
			audio_url = json.getString("url");
			audio_size = json.getString("size");
			audio_length = json.getString("timelen");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	public AudioEntity(String json) throws Exception{
		// Malformed text throws from the constructor, unlike missing keys, which are swallowed.
		JSONObject jsonObj = new JSONObject(json);
		constructJson(jsonObj);
	}
}
