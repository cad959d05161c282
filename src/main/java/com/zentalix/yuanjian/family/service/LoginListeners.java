/*
 * Single entry point that takes a login request plus a dialog listener, so the UI can start a
 * login.
 */
package com.zentalix.yuanjian.family.service;

import com.zentalix.yuanjian.family.Utils.PDialogListener;
import com.zentalix.yuanjian.family.Utils.req.LoginRequest;

/**
 * 界面发起登录的入口，由 MsgService 实现：登录结果经 LoginCallback 返回。
 */
public interface LoginListeners {
	void onLoginClick(LoginRequest req, PDialogListener listener);
}
