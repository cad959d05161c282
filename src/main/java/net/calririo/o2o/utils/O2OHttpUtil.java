/*
 * Sends a form-encoded UTF-8 POST and returns the response body as a string. It returns an empty
 * string when there are no parameters, when the status is not 200, or when the request throws
 * inside the try. An empty result therefore cannot be told apart from a failure.
 */
package net.calririo.o2o.utils;

import java.io.UnsupportedEncodingException;
import java.util.List;

import net.calririo.utils.DebugLog;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public class O2OHttpUtil {

	public String getHttpPostData(String url, List<NameValuePair> params) throws Exception {
		String strProtocol = url.substring(7, 11);
		System.out.println(strProtocol);
		// A null or empty parameter list sends no request at all and returns "".
		if (url.length() == 0 || params == null || params.size() <= 0) {
			DebugLog.d("WebHelper", "result = " + "" + ", url = " + url);
			return "";
		}

		String result = "";
		DefaultHttpClient httpClient = new DefaultHttpClient();
		HttpPost post = new HttpPost(url);

		try {
			// Connection setup and socket reads each wait up to 30000 ms (30 seconds). A timeout
			// is caught below and ends as "".
			httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 30000);
			httpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 30000);
			if (post == null) {
				post = new HttpPost(url);
			}
			if (params != null && params.size() > 0) {
				post.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
			}
			HttpResponse response = httpClient.execute(post);
			// Only status 200 returns the body; a redirect or error status returns "" with no body
			// read.
			if (response.getStatusLine().getStatusCode() == 200) {
				HttpEntity entity = response.getEntity();
				result = EntityUtils.toString(entity, HTTP.UTF_8);
				DebugLog.d("WebHelper", "statusCode = " + response.getStatusLine().getStatusCode() + ", result = " + result + ", url = " + url);
				return result;
			} else {
				DebugLog.d("WebHelper", "statusCode = " + response.getStatusLine().getStatusCode() + ", result = " + "" + ", url = " + url);
				return "";
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		DebugLog.d("WebHelper", "result = " + result + ", url = " + url);
		return result;
	}
}
