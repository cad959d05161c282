// Stand-in for the old Umeng SDK settings (com.mobclick.android.UmengConstants).
package com.mobclick.android;

public class UmengConstants {
	/** Whether update checks may use a cached answer; logged by the MobclickAgent stand-in. */
	public static boolean enableCacheInUpdate = true;
}
