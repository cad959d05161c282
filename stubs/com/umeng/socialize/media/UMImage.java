// Stand-in for the Umeng social share SDK (com.umeng.socialize.media.UMImage): a shared image, from a bitmap or a drawable.
package com.umeng.socialize.media;

import android.content.Context;
import android.graphics.Bitmap;

public class UMImage {
	private final Bitmap bitmap;
	private final int resId;

	public UMImage(Context context, Bitmap bitmap) {
		this.bitmap = bitmap;
		this.resId = 0;
	}

	public UMImage(Context context, int resId) {
		this.bitmap = null;
		this.resId = resId;
	}

	@Override
	public String toString() {
		return bitmap != null ? "bitmap " + bitmap.getWidth() + "x" + bitmap.getHeight() : "drawable " + resId;
	}
}
