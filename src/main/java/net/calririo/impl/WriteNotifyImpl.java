/*
 * Fetches the groups a notice can be sent to and posts notices, using the token held in
 * AbaobaoApplication. getWriteRole parses the reply into WriteRole items. sendNotifyService builds
 * the notice fields from one WriteRole and only logs the reply. sendImge uploads a single file and
 * returns the reply text.
 */
package net.calririo.impl;

import android.text.TextUtils;

import io.vov.vitamio.utils.Log;

import java.util.ArrayList;
import java.util.List;

import net.calririo.entities.WriteRole;
import net.calririo.http.HttpConstants;
import net.calririo.http.HttpHelper;
import net.calririo.http.HttpUploladFileUtil;
import net.calririo.student.AbaobaoApplication;
import net.calririo.utils.ConversionStr;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class WriteNotifyImpl {
	private static WriteNotifyImpl instance = null;
	private static final String TAG = WriteNotifyImpl.class.getName();

	private WriteNotifyImpl() {
	}

	/**
	 * Lazily creates one shared instance and returns it on every later call.
	 */
	public static WriteNotifyImpl getinstanceAttendance() {
		if (null == instance) {
			instance = new WriteNotifyImpl();
		}
		return instance;
	}

	/**
	 * 获得班级列表
	 */
	public List<WriteRole> getWriteRole() {
		// Always returns a list, which is empty when the token is null, the request fails, or
		// result is not 0.
		List<WriteRole> list = new ArrayList<WriteRole>();
		List<BasicNameValuePair> paramsCookie = new ArrayList<BasicNameValuePair>();
		if (AbaobaoApplication.token != null) {
			String token = AbaobaoApplication.token;
			// A non-null but empty token still sends the request, only without the Token
			// parameter.
			if (!TextUtils.isEmpty(token)) {
				paramsCookie.add(new BasicNameValuePair("Token", token));
			}
			try {
				String paramResult = HttpHelper.doPost(HttpConstants.GET_API
						+ HttpConstants.WRITE_NOTIFY_PERSON_LIST, paramsCookie);
				if (!TextUtils.isEmpty(paramResult)) {
					JSONObject object = new JSONObject(paramResult);
					int result = object.getInt("result");
					if (result == 0) {
						String queryResult = object.getString("query");
						// The query field is itself a JSON array encoded as text, so it is parsed
						// a second time.
						JSONArray arr = new JSONArray(queryResult);
						for (int i = 0; i < arr.length(); i++) {
							JSONObject json_arr = arr.getJSONObject(i);
							WriteRole role = new WriteRole();
							// optString gives an empty string for a missing key, so absent fields
							// are left unset instead of set to empty text. Each entry is still
							// added to the list.
							String grpid = json_arr.optString("GrpId");
							if (!TextUtils.isEmpty(grpid)) {
								role.setGrpId(grpid);
							}
							String grpname = json_arr.optString("GrpName");
							if (!TextUtils.isEmpty(grpname)) {
								role.setGroupName(grpname);
							}
							String gr_type = json_arr.optString("GrpType");
							if (!TextUtils.isEmpty(gr_type)) {
								role.setGrpType(gr_type);
							}
							list.add(role);
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return list;
	}

	/**
	 * 发送通知
	 */
	public void sendNotifyService(WriteRole role) {
		// Nothing is sent when the token is null or empty. The server's reply is not returned to
		// the caller, and errors are only printed.
		List<BasicNameValuePair> paramsCookie = new ArrayList<BasicNameValuePair>();
		if (AbaobaoApplication.token != null) {
			String token = AbaobaoApplication.token;
			if (!TextUtils.isEmpty(token)) {
				paramsCookie.add(new BasicNameValuePair("Token", token));
				paramsCookie.add(new BasicNameValuePair("sendto", ConversionStr
						.convertListToJson(role)));
				paramsCookie.add(new BasicNameValuePair("pics", role.getImgs()));
				paramsCookie.add(new BasicNameValuePair("content", role
						.getSenMsg()));
				// The top and sms values are sent as their String.valueOf text.
				paramsCookie
						.add(new BasicNameValuePair("sticky", String.valueOf(role.getTop())));
				paramsCookie.add(new BasicNameValuePair("issms", String
						.valueOf(role.getSms())));
				// uids is sent only when it is non-null and non-empty, so otherwise the request
				// carries no uids key at all.
				if (null != role.getUids() && !"".equals(role.getUids())) {
					paramsCookie.add(new BasicNameValuePair("uids", role
							.getUids()));
				}
				try {
					String paramResult = HttpHelper.doPost(HttpConstants.GET_API
							+ HttpConstants.WRITE_NOTIFY_SEND, paramsCookie);
					if (!TextUtils.isEmpty(paramResult)) {
						JSONObject object = new JSONObject(paramResult);
						int result = object.getInt("result");
						if (result == 0) {
							String queryResult = object.getString("query");
							Log.i(TAG, ".......123456789......" + queryResult);
						}
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	public String sendImge(String string) {
		String url_result = null;
		url_result = HttpUploladFileUtil.sendFile(AbaobaoApplication.token,
				HttpConstants.GET_API + HttpConstants.UPLOAD_PICTURE_URL_POST,
				string);
		return url_result;
	}

}
