/*
 * Copies a video attachment's url, size, duration and picture link from JSON, stopping silently at
 * the first missing key; video_name is never filled from JSON.
 */
package net.calririo.entities;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * video attach entity
 *
 */
public class VideoAttachoEntity implements Serializable{
	public String video_url;   //视频地址
	public String video_size;   //文件大小
	public String video_length;  //视频长度
	public String video_pic;     //视频图片
	public String video_name;     //视频名
	
	public VideoAttachoEntity(){

	}

	public VideoAttachoEntity(JSONObject obj) throws Exception{
		constructJson(obj);
	}
	
	public VideoAttachoEntity(String struct) throws Exception{
		constructJson(new JSONObject(struct));
	}

	private void constructJson(JSONObject obj){
		try{			
			// Keys are read in order, so a missing "size" also leaves video_length and video_pic
			// null.
			video_url=obj.getString("url");
			video_size=obj.getString("size");
			video_length=obj.getString("timelen");
			video_pic=obj.getString("picurl");

		}catch(JSONException e){

		}
	}
}
