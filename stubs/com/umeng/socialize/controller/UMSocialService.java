// Stand-in for the Umeng social share SDK (com.umeng.socialize.controller.UMSocialService). The share platforms are not
// reached from this build (no platform clients, no network): a share is logged and reported to its listener
// as not shared (code NOT_SHARED), and an authorization as cancelled.
package com.umeng.socialize.controller;

import android.content.Context;
import android.widget.Toast;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.BaseShareContent;
import com.umeng.socialize.utils.Log;

public class UMSocialService {

	/** Result code for a share that was not made; 200 would mean shared. */
	public static final int NOT_SHARED = 40000;

	private final SocializeEntity entity;
	private BaseShareContent shareMedia;
	private String shareContent;

	UMSocialService(String descriptor) {
		entity = new SocializeEntity(descriptor);
	}

	public SocializeConfig getConfig() {
		return SocializeConfig.getSocializeConfig();
	}

	public void setShareMedia(BaseShareContent media) {
		shareMedia = media;
	}

	public void setShareContent(String content) {
		shareContent = content;
	}

	/** Shares the content set by setShareMedia to the platform. */
	public void postShare(Context context, SHARE_MEDIA platform, SocializeListeners.SnsPostListener listener) {
		report(context, platform, listener, shareMedia + " via " + entity);
	}

	/** Shares the text set by setShareContent to the platform without an edit screen. */
	public void directShare(Context context, SHARE_MEDIA platform, SocializeListeners.SnsPostListener listener) {
		report(context, platform, listener, shareContent);
	}

	private void report(Context context, SHARE_MEDIA platform, SocializeListeners.SnsPostListener listener, String what) {
		Log.d("UMSocialService", "share to " + platform + " not made (no platform client): " + what);
		if (listener != null) {
			listener.onStart();
			listener.onComplete(platform, NOT_SHARED, entity);
		}
		if (getConfig().isShowToast()) {
			Toast.makeText(context, "分享取消", Toast.LENGTH_SHORT).show();
		}
	}

	/** Asks the platform to authorize this app; without the platform's client it is cancelled. */
	public void doOauthVerify(Context context, SHARE_MEDIA platform, SocializeListeners.UMAuthListener listener) {
		Log.d("UMSocialService", "authorization with " + platform + " cancelled (no platform client)");
		if (listener != null) {
			listener.onStart(platform);
			listener.onCancel(platform);
		}
	}
}
