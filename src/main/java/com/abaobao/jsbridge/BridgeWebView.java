/*
 * Carries calls from page script to native handlers and sends the answers back. A call arrives on
 * the WebView's script thread at JsInterface.callHandler. dispatch posts it to the main looper,
 * where the named handler is looked up and given a CallBackFunction. That function's respond
 * builds a script call and runs it on the main thread. The handlers map is the only state these
 * steps share, and it is read only inside the posted runnable.
 */
package com.abaobao.jsbridge;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

/**
 * 带 JS 桥的 WebView. 网页调用
 * <pre>window.abaobaoBridge.callHandler(handlerName, data, callbackId)</pre>
 * 消息在主线程交给 registerHandler 注册的同名处理器; 处理器的 CallBackFunction 通过执行
 * <pre>window.abaobaoBridgeResponse(callbackId, responseData)</pre>
 * 把结果送回网页(网页未定义该函数时忽略). 不依赖 WebViewClient, 调用方可自设.
 */
@SuppressLint({ "SetJavaScriptEnabled", "AddJavascriptInterface" })
public class BridgeWebView extends WebView {

	// The global name page script must use to reach JsInterface.
	public static final String JS_OBJECT = "abaobaoBridge";
	public static final String JS_RESPONSE = "abaobaoBridgeResponse";

	// Maps each handler name to its handler, one entry per name, filled by registerHandler.
	private final Map<String, BridgeHandler> handlers = new HashMap<String, BridgeHandler>();
	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	public BridgeWebView(Context context) {
		super(context);
		init();
	}

	public BridgeWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public BridgeWebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	// Every constructor runs this, so each instance has script enabled and the bridge object
	// added, whichever constructor inflation or code uses.
	private void init() {
		getSettings().setJavaScriptEnabled(true);
		addJavascriptInterface(new JsInterface(), JS_OBJECT);
	}

	/** 注册网页可按名调用的处理器, 同名覆盖. */
	public void registerHandler(String handlerName, BridgeHandler handler) {
		// A null handler removes the name, and later calls to that name get a null reply.
		if (handler == null) {
			handlers.remove(handlerName);
		} else {
			handlers.put(handlerName, handler);
		}
	}

	/** 在主线程把一条来自网页的消息交给对应处理器. */
	void dispatch(final String handlerName, final String data, final String callbackId) {
		// Posting moves the work off the script thread. The handler is looked up when the runnable
		// runs, so one registered after the call but before it runs is used.
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				BridgeHandler handler = handlers.get(handlerName);
				CallBackFunction function = new CallBackFunction() {
					@Override
					public void onCallBack(String response) {
						respond(callbackId, response);
					}
				};
				// An unknown name still gets an answer, null, so the page's callback for
				// callbackId still receives a reply.
				if (handler == null) {
					function.onCallBack(null);
				} else {
					handler.handler(data, function);
				}
			}
		});
	}

	private void respond(final String callbackId, final String response) {
		// No id means the page expects no reply, so no script is run.
		if (callbackId == null || callbackId.length() == 0) {
			return;
		}
		// Both values pass through JSONObject.quote, so quotes and backslashes cannot break the
		// script. For id "7" and response "ok" this builds
		// window.abaobaoBridgeResponse&&window.abaobaoBridgeResponse("7","ok"); and a null
		// response is sent as the literal null.
		final String js = "window." + JS_RESPONSE + "&&window." + JS_RESPONSE + "("
				+ JSONObject.quote(callbackId) + "," + (response == null ? "null" : JSONObject.quote(response)) + ");";
		Runnable r = new Runnable() {
			@Override
			public void run() {
				// evaluateJavascript exists from API 19; older systems run the same code through a
				// javascript: URL.
				if (Build.VERSION.SDK_INT >= 19) {
					evaluateJavascript(js, null);
				} else {
					loadUrl("javascript:" + js);
				}
			}
		};
		// WebView calls belong on the main thread, so a reply made there runs at once and one from
		// another thread is posted.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			r.run();
		} else {
			mainHandler.post(r);
		}
	}

	/** 暴露给网页的对象, 其方法在 WebView 的 JS 线程上调用. */
	class JsInterface {
		@JavascriptInterface
		public void callHandler(String handlerName, String data, String callbackId) {
			dispatch(handlerName, data, callbackId);
		}
	}
}
