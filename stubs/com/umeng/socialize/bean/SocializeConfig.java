// Stand-in for the Umeng social share SDK (com.umeng.socialize.bean.SocializeConfig): the shared settings - whether the SDK toasts results, and the
// SSO handlers registered for the platforms, found again by their request code in onActivityResult.
package com.umeng.socialize.bean;

import com.umeng.socialize.sso.UMSsoHandler;

import java.util.LinkedHashMap;
import java.util.Map;

public class SocializeConfig {

	private static final SocializeConfig INSTANCE = new SocializeConfig();
	private final Map<SHARE_MEDIA, UMSsoHandler> handlers = new LinkedHashMap<SHARE_MEDIA, UMSsoHandler>();
	private boolean showToast = true;

	public static SocializeConfig getSocializeConfig() {
		return INSTANCE;
	}

	public void closeToast() {
		showToast = false;
	}

	public boolean isShowToast() {
		return showToast;
	}

	public synchronized void setSsoHandler(UMSsoHandler handler) {
		handlers.put(handler.getPlatform(), handler);
	}

	public synchronized UMSsoHandler getSsoHandler(int requestCode) {
		for (UMSsoHandler h : handlers.values()) {
			if (h.getRequestCode() == requestCode) {
				return h;
			}
		}
		return null;
	}
}
