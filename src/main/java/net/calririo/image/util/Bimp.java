/*
 * Holds the photos chosen while composing, as static lists shared by every screen that uses them.
 * Screens add paths to drr and call loadPending to decode the new ones. Because max marks how far
 * decoding has got, each path is decoded once.
 */
package net.calririo.image.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * @ClassName: Bimp
 * @Description: 写通知/写食谱时已选照片的共享存放处（各界面共用的静态表）。
 * drr 是选中照片的文件路径；bmp 是与之对应的缩略图，按顺序一一对应；
 * max 是 drr 中已经解码进 bmp 的个数（bmp.size() 在加载中途可能小于 drr.size()）。
 * 离开写界面时三者一起清空。
 */
public class Bimp {

	/** 缩略图的最长边（像素） */
	private static final int THUMB_SIZE = 400;

	/**
	 * Index of the next path in drr to decode; for every i below it, bmp.get(i) belongs to
	 * drr.get(i).
	 */
	public static int max = 0;
	/** 选中照片的缩略图 */
	public static List<Bitmap> bmp = new ArrayList<Bitmap>();
	/** 选中照片的路径 */
	public static List<String> drr = new ArrayList<String>();

	/**
	 * 把 drr 中尚未解码的路径依次解码成缩略图加入 bmp，返回本次新加的张数。解码失败的路径从 drr 中去掉。
	 */
	public static synchronized int loadPending() {
		int added = 0;
		while (max < drr.size()) {
			try {
				Bitmap bitmap = revitionImageSize(drr.get(max));
				bmp.add(bitmap);
				max++;
				added++;
			} catch (IOException e) {
				// max is not advanced here. Removing the failed path shifts the next one into
				// index max, so the loop tries that one next and ends once every path is either
				// decoded or removed.
				drr.remove(max);
			}
		}
		return added;
	}

	/**
	 * 读取 path 的缩略图，最长边不超过 400 像素（按 2 的幂取样）；无法解码时抛 IOException。
	 */
	public static Bitmap revitionImageSize(String path) throws IOException {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		if (options.outWidth <= 0 || options.outHeight <= 0) {
			throw new IOException("cannot decode " + path);
		}
		int sample = 1;
		// Example: for a 3000x2000 photo the longer side gives 3000, 1500, 750, then 375 at sample
		// 8, so it decodes at 375x250. A photo whose longer side is at most 400 keeps sample 1.
		while (Math.max(options.outWidth, options.outHeight) / sample > THUMB_SIZE) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		Bitmap bitmap = BitmapFactory.decodeFile(path, options);
		if (bitmap == null) {
			throw new IOException("cannot decode " + path);
		}
		return bitmap;
	}
}
