/*
 * Single-method reply channel that BridgeWebView hands to each handler to send a result back to
 * the page.
 */
package com.abaobao.jsbridge;

/** 把处理结果回传给网页中发起调用的回调. */
public interface CallBackFunction {
	void onCallBack(String data);
}
