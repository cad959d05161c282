/*
 * Parses a reply into signature entries. constructStatuses accepts query either as a JSON array or
 * as text holding one, and builds each entry through the JSONObject constructor.
 */
package net.calririo.entities;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 短信签名：发通知时可选的短信落款。服务器回复的 query 为数组，每项形如 {"id", "sign"}。
 */
public class SMSSignEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	private String id;
	private String sign;

	public SMSSignEntity() {
	}

	public SMSSignEntity(JSONObject obj) {
		id = obj.optString("id");
		sign = obj.optString("sign");
	}

	/** 解析整个回复；query 可以是数组或数组的字符串形式。 */
	public static List<SMSSignEntity> constructStatuses(JSONObject reply) throws Exception {
		List<SMSSignEntity> list = new ArrayList<SMSSignEntity>();
		// A missing or JSON-null query returns an empty list rather than null.
		if (reply.isNull("query")) {
			return list;
		}
		JSONArray array = reply.optJSONArray("query");
		if (array == null) {
			// Reached when query is present but is not an array. The text is parsed as an array,
			// and a JSONException is thrown if it does not hold one.
			array = new JSONArray(reply.getString("query"));
		}
		for (int i = 0; i < array.length(); i++) {
			list.add(new SMSSignEntity(array.getJSONObject(i)));
		}
		return list;
	}

	public String getId() {
		return id;
	}

	public String getSign() {
		return sign;
	}
}
