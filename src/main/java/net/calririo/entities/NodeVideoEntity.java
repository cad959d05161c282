/*
 * Builds monitoring points from a video-list JSON reply. constructStatuses checks the result code,
 * then turns each entry of points into an instance through the JSONObject constructor.
 */
package net.calririo.entities;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 视频列表中的一个监控点。与 VideoEntity 同一个回复(video_list)：
 * {"result":0, "type", "videotype", "points":[{"pcode", "pname", "vname", "link", ...}]}。
 * name 为监控点名称(pname)，vname 为录像名称(没有时同 pname)。
 */
public class NodeVideoEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	private String pcode;
	private String name;
	private String vname;
	private String link;

	public NodeVideoEntity() {
	}

	public NodeVideoEntity(JSONObject obj) {
		pcode = obj.optString("pcode");
		name = obj.optString("pname");
		// isNull is true for both a missing key and JSON null, so either case falls back to the
		// point name; an empty string is kept as it is.
		vname = obj.isNull("vname") ? name : obj.optString("vname");
		link = obj.optString("link");
	}

	/** result 不为 0 时返回 null。 */
	public static List<NodeVideoEntity> constructStatuses(JSONObject reply) throws Exception {
		// getInt throws when result is absent or not numeric, so such a reply raises an exception
		// instead of returning null.
		if (reply.getInt("result") != 0) {
			return null;
		}
		List<NodeVideoEntity> list = new ArrayList<NodeVideoEntity>();
		// A missing points array leaves the list empty, so the caller gets an empty list, not
		// null.
		JSONArray points = reply.optJSONArray("points");
		if (points != null) {
			for (int i = 0; i < points.length(); i++) {
				list.add(new NodeVideoEntity(points.getJSONObject(i)));
			}
		}
		return list;
	}

	public String getPcode() {
		return pcode;
	}

	public String getName() {
		return name;
	}

	public String getVname() {
		return vname;
	}

	public String getLink() {
		return link;
	}
}
