// Stand-in for the Umeng social share SDK (com.umeng.socialize.bean.SHARE_MEDIA): the share platforms the app names.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
	WEIXIN, WEIXIN_CIRCLE, SINA, QQ, QZONE
}
