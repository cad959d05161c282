// Stand-in for the Umeng social share SDK (com.umeng.socialize.sso.UMSsoHandler): a platform's sign-in handler. It
// registers itself with the shared config and takes the platform client's answer in authorizeCallBack; an
// answer with RESULT_OK marks the platform as authorized (see OauthHelper).
package com.umeng.socialize.sso;

import android.app.Activity;
import android.content.Intent;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.utils.Log;
import com.umeng.socialize.utils.OauthHelper;

public abstract class UMSsoHandler {

	public abstract SHARE_MEDIA getPlatform();

	/** The request code the platform's sign-in screen answers with; one per platform. */
	public int getRequestCode() {
		return 5650 + getPlatform().ordinal();
	}

	public void addToSocialSDK() {
		SocializeConfig.getSocializeConfig().setSsoHandler(this);
	}

	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
		Log.d("UMSsoHandler", getPlatform() + " sign-in answered " + resultCode);
		if (requestCode == getRequestCode() && resultCode == Activity.RESULT_OK) {
			OauthHelper.setAuthenticated(getPlatform());
		}
	}
}
