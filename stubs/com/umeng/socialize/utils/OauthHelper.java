// Stand-in for the Umeng social share SDK (com.umeng.socialize.utils.OauthHelper): whether the app holds a platform's
// authorization, as recorded when a platform's sign-in answered OK.
package com.umeng.socialize.utils;

import android.content.Context;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.EnumSet;
import java.util.Set;

public class OauthHelper {

	private static final Set<SHARE_MEDIA> AUTHORIZED = EnumSet.noneOf(SHARE_MEDIA.class);

	public static synchronized boolean isAuthenticated(Context context, SHARE_MEDIA platform) {
		return AUTHORIZED.contains(platform);
	}

	public static synchronized void setAuthenticated(SHARE_MEDIA platform) {
		AUTHORIZED.add(platform);
	}
}
