/*
 * Volley request that POSTs a form and turns the JSON reply into an object of the given class.
 * Volley calls getParams to build the body, then parseNetworkResponse on its worker thread to
 * decode the bytes. deliverResponse then hands the parsed object to the listener on the main
 * thread. Every decoding failure becomes a ParseError, which Volley routes to the error listener
 * given to the constructor.
 */
package com.android.volley.toolbox;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.UnsupportedEncodingException;
import java.util.Map;

/**
 * 项目自己的 Volley 请求（放在 volley 的包下）：以 POST 表单提交 params，
 * 用 Gson 把返回的 JSON 解析成 clazz 的对象交给 listener；网络错误或无法解析时交给 errorListener。
 */
public class GsonRequest<T> extends Request<T> {

	/**
	 * One Gson per request, used only from parseNetworkResponse.
	 */
	private final Gson mGson = new Gson();
	private final Class<T> mClass;
	private final Listener<T> mListener;
	private final Map<String, String> mParams;

	public GsonRequest(String url, Class<T> clazz, Listener<T> listener, ErrorListener errorListener,
			Map<String, String> params) {
		super(Method.POST, url, errorListener);
		this.mClass = clazz;
		this.mListener = listener;
		this.mParams = params;
	}

	@Override
	protected Map<String, String> getParams() throws AuthFailureError {
		// Returned as given; Volley form-encodes this map into the POST body.
		return mParams;
	}

	@Override
	protected Response<T> parseNetworkResponse(NetworkResponse response) {
		try {
			// The charset comes from the Content-Type header, with UTF-8 when the header names
			// none.
			String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
			T result = mGson.fromJson(json, mClass);
			// Gson returns null for an empty body, which is reported as a parse error rather than
			// delivered as a null result.
			if (result == null) {
				return Response.error(new ParseError(new JsonSyntaxException("empty response")));
			}
			// The reply's cache headers are kept, so Volley can cache it as the server allows.
			return Response.success(result, HttpHeaderParser.parseCacheHeaders(response));
		} catch (UnsupportedEncodingException e) {
			return Response.error(new ParseError(e));
		} catch (JsonSyntaxException e) {
			return Response.error(new ParseError(e));
		}
	}

	@Override
	protected void deliverResponse(T response) {
		// A null listener is allowed, and the parsed result is then dropped.
		if (mListener != null) {
			mListener.onResponse(response);
		}
	}
}
