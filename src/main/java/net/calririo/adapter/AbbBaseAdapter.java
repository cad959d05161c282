/*
 * Gives list adapters a shared image loader and a default display setup, both as protected fields.
 * Subclasses read them in getView. A subclass may replace displayImageOptions in its own
 * constructor, because the base constructor has already run by then.
 */
package net.calririo.adapter;

import android.graphics.Bitmap;
import android.widget.BaseAdapter;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import net.calririo.student.R;

/**
 * 列表适配器的基类：提供共用的图片加载器和默认头像的显示参数，子类可替换 displayImageOptions。
 */
public abstract class AbbBaseAdapter extends BaseAdapter {

	protected ImageLoader imageLoader;
	protected DisplayImageOptions displayImageOptions;

	public AbbBaseAdapter() {
		// RGB_565 uses two bytes per pixel and IN_SAMPLE_INT downsamples by whole factors, which
		// keeps avatar bitmaps small.
		imageLoader = ImageLoader.getInstance();
		// 加载中、地址为空、加载失败时都显示默认头像；只做磁盘缓存以节省内存
		displayImageOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.portrait)
				.showImageForEmptyUri(R.drawable.portrait).showImageOnFail(R.drawable.portrait)
				.bitmapConfig(Bitmap.Config.RGB_565).imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.cacheInMemory(false).cacheOnDisc(true).build();
	}
}
