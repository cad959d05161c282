// Stand-in for the Alipay mobile payment SDK (com.alipay.sdk.app.PayTask), written from how
// net.calririo.aliplay.AliPayTools calls it. No payment is made: it answers "not paid" (6001, the user did not
// complete the payment) for a well-formed order, 4000 for a malformed one. Only a test's own call of
// setPaidForTest(true) makes it answer paid (9000) for a well-formed order.
package com.alipay.sdk.app;

import android.app.Activity;
import android.util.Log;

public class PayTask {

	private static volatile boolean paidForTest;

	/** Test hook: with true, later well-formed orders are answered as paid. */
	public static void setPaidForTest(boolean paid) {
		paidForTest = paid;
	}

	private final Activity activity;

	public PayTask(Activity activity) {
		this.activity = activity;
	}

	/**
	 * Pays the order; blocks, so it is called off the main thread.
	 * @param orderInfo the order fields as key="value" pairs joined by &amp;
	 * @return resultStatus={code};memo={text};result={text}
	 */
	public String pay(String orderInfo) {
		Log.i("PayTask", "pay asked by " + activity + ": " + orderInfo);
		String info = orderInfo == null ? "" : orderInfo;
		// Only checks that the out_trade_no and total_fee fields are present; no payment page
		// opens and Alipay is never contacted.
		if (!info.contains("out_trade_no=\"") || !info.contains("total_fee=\"")) {
			return "resultStatus={4000};memo={订单信息错误};result={}";
		}
		if (paidForTest) {
			return "resultStatus={9000};memo={};result={" + info + "&success=\"true\"}";
		}
		return "resultStatus={6001};memo={用户中途取消};result={}";
	}
}
