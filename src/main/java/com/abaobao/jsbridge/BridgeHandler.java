/*
 * Contract for a handler of one page message; it replies through the given CallBackFunction.
 */
package com.abaobao.jsbridge;

/** 处理网页通过桥发来的一条消息; 通过 function 把结果返回给网页. */
public interface BridgeHandler {
	void handler(String data, CallBackFunction function);
}
