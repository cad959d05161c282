// Stand-in for the Umeng social share SDK (com.umeng.socialize.sso.UMQQSsoHandler), with the app id and key given by the app.
package com.umeng.socialize.sso;

import android.app.Activity;

import com.umeng.socialize.bean.SHARE_MEDIA;

public class UMQQSsoHandler extends UMSsoHandler {
	private final String appId;

	public UMQQSsoHandler(Activity activity, String appId, String appKey) {
		this.appId = appId;
	}

	@Override
	public SHARE_MEDIA getPlatform() {
		return SHARE_MEDIA.QQ;
	}

	@Override
	public String toString() {
		return "UMQQSsoHandler[" + appId + "]";
	}
}
