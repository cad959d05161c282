/*
 * Sends course data to the server and uploads images through one shared instance.
 * sendCourseService posts the token, the role converted to JSON and its image string, then turns
 * the JSON reply into a SendCourseEntity. sendImge uploads one file and returns the server's reply
 * text.
 */
package net.calririo.impl;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import net.calririo.entities.CourseRole;
import net.calririo.entities.SendCourseEntity;
import net.calririo.http.HttpConstants;
import net.calririo.http.HttpHelper;
import net.calririo.http.HttpUploladFileUtil;
import net.calririo.student.AbaobaoApplication;
import net.calririo.utils.ConversionStr;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class CourseImpl {
	private static CourseImpl instance = null;

	private CourseImpl() {
	}

	private static final String TAG = CourseImpl.class.getName();
	SendCourseEntity sendCourseEntity = new SendCourseEntity();

	/**
	 * Creates the shared instance on the first call and returns that same one afterwards.
	 */
	public static CourseImpl getinstanceAttendance() {
		if (null == instance) {
			instance = new CourseImpl();
		}
		return instance;
	}

	/**
	 * Never returns null: the entity stays empty when the token is null or empty, the reply is
	 * empty, or parsing throws.
	 */
	public SendCourseEntity sendCourseService(CourseRole role) {
		SendCourseEntity sendCourseEntity = new SendCourseEntity();
		List<BasicNameValuePair> paramsCookie = new ArrayList<BasicNameValuePair>();
		if(AbaobaoApplication.token !=null){
			String token = AbaobaoApplication.token;
			if (!TextUtils.isEmpty(token)) {
				paramsCookie.add(new BasicNameValuePair("Token", token));
				paramsCookie.add(new BasicNameValuePair("cook", ConversionStr
						.convertListToJson(role)));
				paramsCookie.add(new BasicNameValuePair("pics", role.getImgs()));
				try {
					String paramResult = HttpHelper.doPost(HttpConstants.GET_API
							+ HttpConstants.URL_SEND_COURSE_POST, paramsCookie);
					if (!TextUtils.isEmpty(paramResult)) {
						JSONObject object = new JSONObject(paramResult);
						int result = object.getInt("result");
						// Only results 0 and -4 fill the entity. For example, a reply with result
						// 0 and a query string stores both, while any other code leaves the entity
						// empty.
						if (result == 0) {
							String queryResult = object.getString("query");
							sendCourseEntity.setQuery(queryResult);
							sendCourseEntity.setResult(result);
						} else if (result == -4) {
							String paramResultMessage = object
									.getString("message");
							sendCourseEntity.setMessage(paramResultMessage);
							sendCourseEntity.setResult(result);
						}
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return sendCourseEntity;
	}

	public String sendImge(String string) {
		String url_result = null;
		url_result = HttpUploladFileUtil.sendFile(AbaobaoApplication.token,
				HttpConstants.GET_API + HttpConstants.UPLOAD_PICTURE_URL_POST,
				string);
		return url_result;
	}

}
