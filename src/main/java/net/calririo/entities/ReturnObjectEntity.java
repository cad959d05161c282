/*
 * The common envelope of a server reply: numeric result code, type, message and the raw "query"
 * text. It also keeps the whole JSON object for callers that need other members.
 */
package net.calririo.entities;

import java.io.Serializable;

import net.calririo.student.AbaobaoApplication;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description 返回信息处理
 *         返回参数说明如下：
 *         result: 错误代码
 *         type: 处理类型，比如请求成长纪录
 *         message: 错误信息，如果type=text说明具体处理信息
 *         query：json字符串，详细请查说明
 */
public class ReturnObjectEntity implements Serializable {

	private static final long serialVersionUID = 1L;
	public String type;

	public String message;

	public String query;

	public JSONObject jsonObj;
	public int result;

	/**
	 * Constructor
	 * 
	 * @param jsonObj
	 * @throws Exception
	 */
	public ReturnObjectEntity(JSONObject jsonObj) throws Exception {
		constructJson(jsonObj);
	}

	/**
	 * Constructor
	 * 
	 * @param jsonString
	 * @throws Exception
	 */
	public ReturnObjectEntity(String jsonString) throws Exception {
		constructJson(new JSONObject(jsonString));
	}

	private void constructJson(JSONObject jsonObj) {
		try {
			// Stored first, so the raw object is available even if reading "result" fails.
			this.jsonObj = jsonObj;

			// A missing or non-numeric "result" throws and is caught. result then stays 0, and
			// type, message and query stay null.
			result = jsonObj.getInt("result");
			// result：-2 表示令牌过期
			if (result == -2) {
				// Sets a global flag that this class never clears.
				AbaobaoApplication.bBadToken = true;
			}
			if (!jsonObj.isNull("type")) {
				type = jsonObj.optString("type");
			}
			if (!jsonObj.isNull("message")) {
				message = jsonObj.optString("message");
			}
			if (!jsonObj.isNull("query")) {
				// Nested objects or arrays are kept as their JSON text for later parsing.
				query = jsonObj.optString("query");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

}
