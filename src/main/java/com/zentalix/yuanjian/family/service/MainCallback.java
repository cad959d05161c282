/*
 * Adds two success methods, each receiving its result as a JSONObject.
 */
package com.zentalix.yuanjian.family.service;

import org.json.JSONObject;

/**
 * 视频界面回调：实时流开始成功、云存储录像查询结果。
 */
public interface MainCallback extends BaseCallback {
	void onStartRealPlaySuccess(JSONObject data);

	void onCloudStorageQuery(JSONObject data);
}
