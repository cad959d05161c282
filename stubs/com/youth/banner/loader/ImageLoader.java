// Stand-in for the youth Banner library's image loader type (com.youth.banner.loader.ImageLoader): the app's
// loader (net.calririo.common.GlideImageLoader) extends it to put each banner image into its ImageView.
package com.youth.banner.loader;

import android.content.Context;
import android.widget.ImageView;

public abstract class ImageLoader {

	/** Shows the image given by path (URL, file or resource, as the app passes it) in imageView. */
	public abstract void displayImage(Context context, Object path, ImageView imageView);

	/** The view each banner page shows; a scaled ImageView. */
	public ImageView createImageView(Context context) {
		ImageView iv = new ImageView(context);
		iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
		return iv;
	}
}
