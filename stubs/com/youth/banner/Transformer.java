// Stand-in for the youth Banner library's page animations (com.youth.banner.Transformer), as page transformers
// for the banner's ViewPager.
package com.youth.banner;

import android.support.v4.view.ViewPager;
import android.view.View;

public abstract class Transformer implements ViewPager.PageTransformer {

	/** The page leaving to the right shrinks and fades behind the page coming in. */
	public static final Transformer DepthPage = new Transformer() {
		@Override
		public void transformPage(View page, float position) {
			if (position <= 0f || position >= 1f) {
				page.setAlpha(position <= -1f || position >= 1f ? 0f : 1f);
				page.setTranslationX(0f);
				page.setScaleX(1f);
				page.setScaleY(1f);
			} else {
				float scale = 0.75f + 0.25f * (1f - position);
				page.setAlpha(1f - position);
				page.setTranslationX(page.getWidth() * -position);
				page.setScaleX(scale);
				page.setScaleY(scale);
			}
		}
	};
}
