/*
 * Describes one message item, filled either from an API record (fuid, uname, msgtype) or from a
 * push payload (p1, p3, p2). Both parsers map the type text to a numeric message_type by keyword
 * search. For the two review results, they also overwrite msgtype with a display label.
 */
package net.calririo.entities;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 详细消息实体类
 * 
 * 
 */
public class MessageNotification implements Serializable {
	public static final String NAME = "MessageNotification";

	private static final long serialVersionUID = 1L;

	public String fuid;// 发布者id
	public String uname;// 发布者姓名
	public String msgtype;// 信息类型
	
	public int message_type;

	/**
	 * Not set by either parser.
	 */
	public int count;// 此类信息未读数量

	public String extraMessage; // 额外描述

	// 申请加入是否通过
	// 消息批量处理
	public final static int TYPE_APPLIED_SUCCESS = 10;
	public final static int TYPE_APPLIED_FAIT = 11;


	public MessageNotification() {
	}

	/**
	 * fromNotifi picks the push payload keys instead of the API record keys.
	 */
	public MessageNotification(JSONObject jsonObj, boolean fromNotifi) throws Exception {
		if (fromNotifi)
			constructNotifiJson(jsonObj);
		else
			constructJson(jsonObj);
	}

	/**
	 * Constructor
	 *
	 * @param jsonString
	 * @throws Exception
	 */
	public MessageNotification(String jsonString) throws Exception {
		constructJson(new JSONObject(jsonString));
	}

	private void constructJson(JSONObject jsonObj) {
		fuid = jsonObj.optString("fuid");
		uname = jsonObj.optString("uname");
		msgtype = jsonObj.optString("msgtype");
		// The first matching keyword wins, e.g. text containing both "成长" and "互动" gives 1. The
		// numeric checks come last, and "110" matches "10" before "11" is tried. Missing text
		// reads as "" and falls through to 3.
		if (msgtype.contains("成长")) {
			message_type=1;
		} else if (msgtype.contains("互动")) {
			message_type=2;
		} else if (msgtype.contains("通知")) {
			message_type=4;
		} else if (msgtype.contains("菜谱")) {
			message_type=5;
		}else if(msgtype.contains("接送")){
			message_type=6;
		}else if (msgtype.contains("10")) {
			message_type=10;
			// The original type text is lost here, and only the code records which result it was.
			msgtype="审核";//监护人申请幼儿园通过
		}else if (msgtype.contains("11")) {
			message_type=11;
			msgtype="审核";//监护人申请幼儿园拒绝
		}
		else
			message_type=3;
	}

	/**
	 * 接口返回来的消息类型放置在msgtype里面，具体值放置在p2里面
	 *
	 * @param jsonObj
	 */
	private void constructNotifiJson(JSONObject jsonObj) {
		fuid = jsonObj.optString("p1");//userid
		uname = jsonObj.optString("p3");//用户名字
		msgtype = jsonObj.optString("p2");//相關的內容
		// Same mapping as constructJson, applied to the "p2" value.
		if (msgtype.contains("成长")) {
			message_type=1;
		} else if (msgtype.contains("互动")) {
			message_type=2;
		} else if (msgtype.contains("通知")) {
			message_type=4;
		} else if (msgtype.contains("菜谱")) {
			message_type=5;
		}else if(msgtype.contains("接送")){
			message_type=6;
		}else if (msgtype.contains("10")) {
			message_type=10;
			msgtype="审核";//监护人申请幼儿园通过
		}else if (msgtype.contains("11")) {
			message_type=11;
			msgtype="审核";//监护人申请幼儿园拒绝
		}
		else
			message_type=3;
	}
}
