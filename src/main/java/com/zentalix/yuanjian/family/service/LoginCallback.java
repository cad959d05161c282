package com.zentalix.yuanjian.family.service;

/**
 * 登录回调：登录成功时收到 SDK 返回 data 中的第一个对象（JSONObject）。
 */
public interface LoginCallback extends BaseCallback {
	<T> void onLoginSuccess(T result);
}
