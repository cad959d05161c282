/*
 * Starts a payment on behalf of the Activity given at construction. The order string is built on
 * the calling thread. The PayTask call then runs on a thread of its own, and its raw result comes
 * back through the Handler given at construction.
 */
package net.calririo.aliplay;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.alipay.sdk.app.PayTask;

import java.util.Locale;

/**
 * 支付宝支付: 拼出订单信息, 在后台线程里调用支付 SDK, 把 SDK 返回的结果字符串作为
 * what = {@link #RQF_PAY} 的消息(obj 为结果字符串)发给调用者的 Handler, 由 {@link Result} 解析.
 */
public class AliPayTools {

	public static final int RQF_PAY = 1;

	private final Activity activity;
	private final Handler handler;

	public AliPayTools(Activity activity, Handler handler) {
		this.activity = activity;
		this.handler = handler;
	}

	/**
	 * 发起支付
	 * @param tradeNo 商户订单号
	 * @param subject 商品名称
	 * @param price 金额(元)
	 * @param body 商品描述
	 */
	public void pay(String tradeNo, String subject, float price, String body) {
		final String orderInfo = getOrderInfo(tradeNo, subject, body, price);
		new Thread() {
			@Override
			public void run() {
				String result = new PayTask(activity).pay(orderInfo);
				// The message is delivered on whatever thread owns the Handler, so the caller can
				// update views there.
				Message msg = handler.obtainMessage(RQF_PAY, result);
				handler.sendMessage(msg);
			}
		}.start();
	}

	/** 订单信息: key="value" 以 & 连接 */
	static String getOrderInfo(String tradeNo, String subject, String body, float price) {
		StringBuilder sb = new StringBuilder();
		sb.append("out_trade_no=\"").append(clean(tradeNo)).append('"');
		sb.append("&subject=\"").append(clean(subject)).append('"');
		sb.append("&body=\"").append(clean(body)).append('"');
		// Locale.US keeps a dot as the decimal separator, with two places; for example, 12.5
		// becomes 12.50.
		sb.append("&total_fee=\"").append(String.format(Locale.US, "%.2f", price)).append('"');
		sb.append("&service=\"mobile.securitypay.pay\"");
		sb.append("&payment_type=\"1\"");
		sb.append("&_input_charset=\"utf-8\"");
		return sb.toString();
	}

	/** 去掉会破坏 key="value" 格式及结果字符串分段的字符 */
	private static String clean(String s) {
		// Null becomes an empty value, and quotes, semicolons and braces are removed; for example,
		// Tea;{A} becomes TeaA.
		return s == null ? "" : s.replaceAll("[\";{}]", "");
	}
}
