/*
 * Reads per-video live and online status from a reply and attaches a video name to each.
 * constructStatuses needs the list from VideoEntity.constructStatuses, and it looks names up in
 * that list's last entry, whose shared nameMap by then holds every point. A video counts as live
 * only when Utils.transformBoolean returns true for both flags. Live ids go into one map and one
 * set that every returned entity shares.
 */
package net.calririo.entities;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.calririo.utils.Utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 视频直播及在线状态
 */
public class VideoSwitchEntity implements Serializable {
	private String vid;    //视频id
	private String vname;    //视频名称
	private String islive; //是否正在直播
	private String isonline; //是否在线
	private Map<String, Boolean> isLiveVidMap;
	private Set<String> liveIdSet;

	public VideoSwitchEntity() {

	}

	public VideoSwitchEntity(JSONObject obj) throws Exception {
		constructJson(obj);
	}

	public VideoSwitchEntity(String struct) throws Exception {
		constructJson(new JSONObject(struct));
	}

	private void constructJson(JSONObject obj) {
		try {
			// A missing key prints the exception and leaves the fields read after it null.
			vid = obj.getString("vid");
			islive = obj.getString("islive");
			isonline = obj.getString("isonline");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public static ArrayList<VideoSwitchEntity> constructStatuses(JSONObject obj,  List<VideoEntity> videos) throws Exception {
		ArrayList<VideoSwitchEntity> videoSwitches = null;
		// A non-zero result returns null instead of an empty list.
		if (obj.getInt("result") == 0) {
			JSONArray video_array = obj.getJSONArray("query");
			videoSwitches = new ArrayList<VideoSwitchEntity>(video_array.length());
			Map<String, Boolean> isLiveVidMap = new HashMap<String, Boolean>();
			Set<String> liveIdSet = new HashSet<String>();
			for (int i = 0; i < video_array.length(); i++) {
				VideoSwitchEntity videoswitch = new VideoSwitchEntity(video_array.getJSONObject(i));
				// videos must be non-empty; the name is null when no point has this vid as its
				// pcode.
				videoswitch.setVname(videos.get(videos.size() - 1).getNameMap().get(videoswitch.getVid()));
				if (Utils.transformBoolean(videoswitch.getIslive()) && Utils.transformBoolean(videoswitch.getIsonline())) {
					isLiveVidMap.put(videoswitch.getVid(), true);
					liveIdSet.add(videoswitch.getVid());
				}
				// All entities receive the same map and set, so earlier entities also see ids
				// added after them, and after the loop every entity holds the full live set.
				videoswitch.setIsLiveVidMap(isLiveVidMap);
				videoswitch.setLiveIdSet(liveIdSet);
				videoSwitches.add(videoswitch);
			}

		} else {
			videoSwitches = null;
		}

		return videoSwitches;

	}

	public String getVid() {
		return vid;
	}

	public void setVid(String vid) {
		this.vid = vid;
	}

	public String getVname() {
		return vname;
	}

	public void setVname(String vname) {
		this.vname = vname;
	}

	public String getIslive() {
		return islive;
	}

	public void setIslive(String islive) {
		this.islive = islive;
	}

	public String getIsonline() {
		return isonline;
	}

	public void setIsonline(String isonline) {
		this.isonline = isonline;
	}

	public Map<String, Boolean> getIsLiveVidMap() {
		return isLiveVidMap;
	}

	public void setIsLiveVidMap(Map<String, Boolean> isLiveVidMap) {
		this.isLiveVidMap = isLiveVidMap;
	}

	public Set<String> getLiveIdSet() {
		return liveIdSet;
	}

	public void setLiveIdSet(Set<String> liveIdSet) {
		this.liveIdSet = liveIdSet;
	}
}
