package com.zentalix.yuanjian.family.service;

/**
 * 同观服务回调的基类：各界面通过 MsgService.setCallback 注册，失败时收到错误码。
 */
public interface BaseCallback {
	/**
	 * @param errcode 错误码
	 */
	void onError(int errcode);
}
