/*
 * Builds the list of video points from a reply whose "result" is 0, copying the reply-wide "type"
 * and "videotype" onto every point. While looping, it grows a comma-separated list of point codes
 * and a code-to-name map. Each entity gets the running code list as vids and a reference to the
 * one shared name map, so the last entity's view covers every point. isLiveMap starts empty for
 * each entity and changes only through its setter or the returned map.
 */
package net.calririo.entities;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VideoEntity implements Serializable {
	private String pcode;
	private String pname;
	private int cid;
	private int sid;
	private String link;
	private String vrole;
	private int type;
	private int videotype;
	private String vids;
	private Map<String, String> nameMap;
	private Map<String, Boolean> isLiveMap=new HashMap<String, Boolean>();

	public VideoEntity(){

	}

	public VideoEntity(JSONObject obj) throws Exception{
		constructJson(obj);
	}

	private void constructJson(JSONObject obj){
		try{
			// A missing key throws; the exception is printed and the fields from that key onward
			// keep their defaults.
			pcode = obj.getString("pcode");
			pname = obj.getString("pname");
			cid = obj.getInt("cid");
			sid = obj.getInt("sid");
			link = obj.getString("link");
			vrole = obj.getString("vrole");
		}catch(JSONException e){
			e.printStackTrace();
		}
	}

	public static List<VideoEntity> constructStatuses(JSONObject obj) throws Exception{
		List<VideoEntity> videos = null;
		if(obj.getInt("result")==0){
			JSONArray video_array = obj.getJSONArray("points");
			int video_type = obj.getInt("type");
			int video_videotype = obj.getInt("videotype");

			videos = new ArrayList<VideoEntity>(video_array.length());
			StringBuffer sb=new StringBuffer();
			Map<String, String> nameMapTmp = new HashMap<String, String>();
			for(int i = 0 ; i < video_array.length();i++){
				VideoEntity video = new VideoEntity(video_array.getJSONObject(i));
				video.setType(video_type);
				video.setVideotype(video_videotype);
				// With a duplicate pcode, the later pname wins.
				nameMapTmp.put(video.getPcode(), video.getPname());
				if(i==0){
					sb.append(video.getPcode());
				}else {
					sb.append(","+video.getPcode());
				}
				// vids holds the codes up to and including this point: with codes a, b and c, the
				// three entities get "a", "a,b" and "a,b,c".
				video.setVids(sb.toString());
				// Every entity shares this one map, which keeps growing after it is set.
				video.setNameMap(nameMapTmp);
				videos.add(video);
			}
		}else{
			videos=null;
		}

		return videos;

	}

	public String getPcode() {
		return pcode;
	}

	public void setPcode(String pcode) {
		this.pcode = pcode;
	}

	public String getPname() {
		return pname;
	}

	public void setPname(String pname) {
		this.pname = pname;
	}

	public int getCid() {
		return cid;
	}

	public void setCid(int cid) {
		this.cid = cid;
	}

	public int getSid() {
		return sid;
	}

	public void setSid(int sid) {
		this.sid = sid;
	}

	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public String getVrole() {
		return vrole;
	}

	public void setVrole(String vrole) {
		this.vrole = vrole;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getVideotype() {
		return videotype;
	}

	public void setVideotype(int videotype) {
		this.videotype = videotype;
	}

	public String getVids() {
		return vids;
	}

	public void setVids(String vids) {
		this.vids = vids;
	}

	public Map<String, String> getNameMap() {
		return nameMap;
	}

	public void setNameMap(Map<String, String> nameMap) {
		this.nameMap = nameMap;
	}

	public Map<String, Boolean> getIsLiveMap() {
		return isLiveMap;
	}

	public void setIsLiveMap(Map<String, Boolean> isLiveMap) {
		this.isLiveMap = isLiveMap;
	}
}
