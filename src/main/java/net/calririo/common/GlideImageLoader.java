/*
 * Adapts the banner library's image-loader callback, always using center-crop scaling. An Integer
 * path is set directly as a drawable resource; anything else is converted to a string and handed
 * to Universal Image Loader's shared instance.
 */
package net.calririo.common;

import android.content.Context;
import android.widget.ImageView;

/**
 * @ClassName: GlideImageLoader
 * @Description: 轮播图（Banner）的图片加载器：用 Universal Image Loader 按地址加载到 ImageView。
 * path 可为网络地址、"file://"/"drawable://" 等 UIL 支持的地址；整数视为 drawable 资源。
 */
public class GlideImageLoader extends com.youth.banner.loader.ImageLoader {

	@Override
	public void displayImage(Context context, Object path, ImageView imageView) {
		// A null path leaves the ImageView untouched, including its previous image and scale type.
		if (path == null) {
			return;
		}
		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		if (path instanceof Integer) {
			imageView.setImageResource((Integer) path);
		} else {
			com.nostra13.universalimageloader.core.ImageLoader.getInstance()
					.displayImage(path.toString(), imageView);
		}
	}
}
