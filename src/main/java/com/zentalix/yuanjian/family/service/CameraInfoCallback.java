/*
 * Adds a success method that receives camera info as a JSONObject.
 */
package com.zentalix.yuanjian.family.service;

import org.json.JSONObject;

/**
 * 摄像头信息回调：收到 GetCameraInfo 请求的结果。
 */
public interface CameraInfoCallback extends BaseCallback {
	void onGetCameraInfo(JSONObject data);
}
