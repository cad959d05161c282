/*
 * Holds the attachments of a growth record, parsed from one JSON object: picture URLs, mentioned
 * names, picture labels, a mood text, audio, video and recipes. constructJson reads each key only
 * when it is present, not null and not rejected by Utils.isEmptyString, in a fixed order that
 * matters: audio borrows the first picture URL, and pics, read last, replaces what url stored.
 * recordid, picArr and cookEntity change only through setters; GrowthNewCommentZanMessageEntity
 * sets recordid to its own nid.
 */
package net.calririo.entities;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.calririo.utils.Utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 成长 拓展信息实体类
 * 
 */
public class ExpandEntity implements Serializable {
	/**
	 * 所属记录的 ID 号
	 */
	private int recordid;
	/** 发Feed时带的图片 */
	public String[] urlArr;
	/** 提及用户的名字 */
	public String[] mentionArr;
	/** 标注在图片上的信息 */
	public String[] stateArr;
	/** 若无图片可直接加心情 */
	public String trends;
	/**发Feed时带的图片拆分出来*/
	public String[] picArr;
	/**
	 * 音频的实体类
	 */
	public AudioEntity audioEntity;
	/**
	 * 视频的实体
	 */
	public VideoAttachoEntity videoEntity;
	
	/**
	 * 食谱信息的实体
	 */
	public CookEntity cookEntity;
	
	/**
	 * Starts empty and non-null, so getCookList returns an empty list when the JSON has no cook
	 * key; parsing appends to it.
	 */
	private List<CookEntity> cookList = new ArrayList<CookEntity>();
	public ExpandEntity() {
	}

	public ExpandEntity(String json) throws Exception {
		JSONObject jsonObject = new JSONObject(json);
		constructJson(jsonObject);
	}

	public ExpandEntity(JSONObject jsonObject) throws Exception {
		constructJson(jsonObject);
	}
	
	/**
	 * Returns the first picture URL, or null when urlArr is null or empty; for example urlArr [a,
	 * b] gives a.
	 */
	public String getOnlyOneImage() {
		if(urlArr!=null&&urlArr.length>0){
			return urlArr[0];
		}
		return null;
	}
	
	/**
	 * Counts the entries in urlArr, giving 0 when it was never set; an empty array also gives 0.
	 */
	public  int getPicNum() {
		if(urlArr!=null){
			return urlArr.length;
		}
		return 0;
	}

	/**
	 * 分析字符串，以获得相关数据
	 * 
	 * @param jsonObject
	 * @throws Exception 
	 */
	private void constructJson(JSONObject jsonObject) throws Exception {
		// Only JSONException is caught here; any other exception type raised while building
		// AudioEntity, VideoAttachoEntity or CookEntity reaches the caller. A JSONException ends
		// parsing, so keys after the failing one keep their defaults.
		try {
			
			if(!jsonObject.isNull("url")&&!Utils.isEmptyString(jsonObject.getString("url"))){
				JSONArray imgeJsonArrays = jsonObject.getJSONArray("url");
				// The array is sized first, so urlArr[i] holds the i-th URL in JSON order, and an
				// empty JSON array leaves a zero-length urlArr.
				urlArr = new String[imgeJsonArrays.length()];
				if (imgeJsonArrays != null && imgeJsonArrays.length() > 0) {
					int imgeJsonArraysLength = imgeJsonArrays.length();
					for (int i = 0; i < imgeJsonArraysLength; i++) {
						urlArr[i] = imgeJsonArrays.getString(i);
					}
				}
			}
			
			if(!jsonObject.isNull("mention")&&!Utils.isEmptyString(jsonObject.getString("mention"))){
				JSONArray mentionJsonArrays = jsonObject.getJSONArray("mention");
				mentionArr = new String[mentionJsonArrays.length()];
				if (mentionJsonArrays != null && mentionJsonArrays.length() > 0) {
					int mentionJsonArraysLength = mentionJsonArrays.length();
					for (int i = 0; i < mentionJsonArraysLength; i++) {
						mentionArr[i] = mentionJsonArrays.getString(i);
					}
				}
			} 
			
			if(!jsonObject.isNull("state")&&!Utils.isEmptyString(jsonObject.getString("state"))){
				JSONArray stateJsonArrays = jsonObject.getJSONArray("state");
				stateArr = new String[stateJsonArrays.length()];
				if (stateJsonArrays != null && stateJsonArrays.length() > 0) {
					int stateJsonArraysLength = stateJsonArrays.length();
					for (int i = 0; i < stateJsonArraysLength; i++) {
						stateArr[i] = stateJsonArrays.getString(i);
					}
				}
			}
			
			if(!jsonObject.isNull("audio")&&
					!Utils.isEmptyString(jsonObject.getString("audio"))) {
				audioEntity = new AudioEntity(jsonObject.getString("audio"));
				// Uses urlArr from the url key only, since pics is read later; a record with audio
				// and no url gets no audio_pic.
				if (urlArr!= null&&urlArr.length > 0) {
					audioEntity.audio_pic = urlArr[0];
				}
			}
			
			if (!jsonObject.isNull("video")
					&& !Utils.isEmptyString(jsonObject.getString("video"))) {
				videoEntity = new VideoAttachoEntity(jsonObject.getString("video"));
			}
			
			if (!jsonObject.isNull("trends")
					&& !Utils.isEmptyString(jsonObject.getString("trends"))) {
				trends = jsonObject.getString("trends");
			}
			
			//过滤之后j将转换为Json数组并解析
			if(!jsonObject.isNull("cook")&&!Utils.isEmptyString(jsonObject.getString("cook"))){
				JSONArray jsonArray = jsonObject.getJSONArray("cook");
				int count = jsonArray.length();
				// Each element must be a JSON object; a non-object element throws and ends
				// parsing, keeping the recipes already added to cookList.
				for(int i = 0; i < count; i ++){
					CookEntity cookEntity = new CookEntity(jsonArray.getJSONObject(i));
					cookList.add(cookEntity);
				}
				
			}
			
			if(!jsonObject.isNull("pics")&&!Utils.isEmptyString(jsonObject.getString("pics"))){
				JSONArray imgeJsonArrays = jsonObject.getJSONArray("pics");
				// Overwrites urlArr, so when both url and pics are present the pics list wins; for
				// example url [a] and pics [b, c] leave urlArr [b, c] and getPicNum 2.
				urlArr = new String[imgeJsonArrays.length()];
				if (imgeJsonArrays != null && imgeJsonArrays.length() > 0) {
					int imgeJsonArraysLength = imgeJsonArrays.length();
					for (int i = 0; i < imgeJsonArraysLength; i++) {
						urlArr[i] = imgeJsonArrays.getString(i);
					}
				}
			} 
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}

	public String[] getUrlArr() {
		return urlArr;
	}

	public void setUrlArr(String[] urlArr) {
		this.urlArr = urlArr;
	}

	public String[] getMentionArr() {
		return mentionArr;
	}

	public void setMentionArr(String[] mentionArr) {
		this.mentionArr = mentionArr;
	}

	public String[] getStateArr() {
		return stateArr;
	}

	public void setStateArr(String[] stateArr) {
		this.stateArr = stateArr;
	}
	public String getTrends() {
		return trends;
	}
	public void setTrends(String trends) {
		this.trends = trends;
	}
	
	public int getRecordid() {
		return recordid;
	}

	public void setRecordid(int recordid) {
		this.recordid = recordid;
	}

	public String[] getPicArr() {
		return picArr;
	}

	public void setPicArr(String[] picArr) {
		this.picArr = picArr;
	}

	public CookEntity getCookEntity() {
		return cookEntity;
	}

	public void setCookEntity(CookEntity cookEntity) {
		this.cookEntity = cookEntity;
	}
	public List<CookEntity> getCookList() {
		return cookList;
	}

	public void setCookList(List<CookEntity> cookList) {
		this.cookList = cookList;
	}
	
	@Override
	public String toString() {
		return "ExpandEntity [recordid=" + recordid + ", urlArr="
				+ Arrays.toString(urlArr) + ", mentionArr="
				+ Arrays.toString(mentionArr) + ", stateArr="
				+ Arrays.toString(stateArr) + ", trends=" + trends
				+ ", picArr=" + Arrays.toString(picArr) + ", audioEntity="
				+ audioEntity + ", videoEntity=" + videoEntity
				+ ", cookEntity=" + cookEntity + ", cookList=" + cookList + "]";
	}

	
	
}
