/*
 * Holds the account's bound mobile and email, read from a server reply by the JSONObject
 * constructor.
 */
package net.calririo.entities;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 账号绑定信息：已绑定的手机号和邮箱(未绑定为空)。
 * 服务器回复形如 {"result":0, "query":{"mobile":"...", "email":"..."}}。
 */
public class BindingInfoEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	private String mobile;
	private String email;

	public BindingInfoEntity() {
	}

	public BindingInfoEntity(JSONObject reply) throws Exception {
		JSONObject query = reply.optJSONObject("query");
		// query may be an object, a string holding an object, or absent or null, in which case the
		// keys are read from the reply itself. A query string that is not an object makes the
		// constructor throw.
		if (query == null && !reply.isNull("query")) {
			// query 也可能以字符串形式给出
			query = new JSONObject(reply.getString("query"));
		}
		JSONObject src = query != null ? query : reply;
		// isNull is true both for a missing key and for JSON null, so either gives "" rather than
		// the text "null".
		mobile = src.isNull("mobile") ? "" : src.optString("mobile");
		email = src.isNull("email") ? "" : src.optString("email");
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}
}
