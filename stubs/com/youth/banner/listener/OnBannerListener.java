// Stand-in for the youth Banner library's click listener (com.youth.banner.listener.OnBannerListener).
package com.youth.banner.listener;

public interface OnBannerListener {
	/** @param position index of the clicked image in the list given to Banner.setImages */
	void OnBannerClick(int position);
}
