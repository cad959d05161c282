/*
 * Loads local image files as downsampled thumbnails off the main thread and keeps them in an LRU
 * memory cache keyed by path and pixel size. displayImage tags the ImageView with the key before
 * the work starts. The decoded bitmap is posted back to the main thread and applied only if the
 * tag still matches, so a recycled list row now showing another image is not overwritten. Remote
 * URLs bypass all of this and go to Universal Image Loader. stop shuts the pool down, and the next
 * displayImage creates a fresh one.
 */
package net.calririo.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.util.LruCache;
import android.widget.ImageView;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * @ClassName: ImageManager
 * @Description: 本地图片缩略图加载：后台线程按目标尺寸取样解码，内存缓存，回到主线程时
 * 只有 ImageView 仍对应这张图才设置（列表复用时不会错位）。网络地址交给 Universal Image Loader。
 */
public class ImageManager {

	private static ImageManager instance;

	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final float mDensity;
	private final LruCache<String, Bitmap> mCache;
	private ExecutorService mExecutor;

	private ImageManager(Context context) {
		mDensity = context.getResources().getDisplayMetrics().density;
		// The budget is one-eighth of the maximum heap, counted in KB. For example, a 64 MB heap
		// gives 8192 KB; sizeOf must report in the same unit.
		int maxKb = (int) (Runtime.getRuntime().maxMemory() / 1024 / 8);
		mCache = new LruCache<String, Bitmap>(maxKb) {
			@Override
			protected int sizeOf(String key, Bitmap value) {
				// KB per bitmap is row bytes times height over 1024. A 200×200 ARGB_8888 bitmap
				// has 800 row bytes, so it counts as 800×200/1024 = 156.
				return value.getRowBytes() * value.getHeight() / 1024;
			}
		};
	}

	public static synchronized ImageManager from(Context context) {
		if (instance == null) {
			instance = new ImageManager(context.getApplicationContext() != null
					? context.getApplicationContext() : context);
		}
		return instance;
	}

	/**
	 * 在 imageView 中显示 path 的缩略图，宽高以 dp 计；加载完成前显示 defaultResId。
	 */
	public void displayImage(final ImageView imageView, final String path, int defaultResId,
			int width, int height) {
		if (path == null || path.length() == 0) {
			// Clearing the tag ensures no load still running for this view can apply its result.
			imageView.setTag(null);
			imageView.setImageResource(defaultResId);
			return;
		}
		if (path.startsWith("http://") || path.startsWith("https://")) {
			// Replacing the tag with the URL keeps an earlier local load for this view from
			// landing on top.
			imageView.setTag(path);
			com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(path, imageView);
			return;
		}
		// Converts dp to pixels: 100 dp at density 2.0 is 200 px. The key carries the pixel size,
		// so the same path at two sizes is cached twice, for example "/a.jpg#200x200".
		final int reqWidth = (int) (width * mDensity);
		final int reqHeight = (int) (height * mDensity);
		final String key = path + "#" + reqWidth + "x" + reqHeight;
		imageView.setTag(key);
		Bitmap cached = mCache.get(key);
		if (cached != null) {
			imageView.setImageBitmap(cached);
			return;
		}
		imageView.setImageResource(defaultResId);
		// The same lock as stop(), which sets the executor to null, so a pool is never used after
		// shutdown by this method.
		synchronized (this) {
			if (mExecutor == null) {
				mExecutor = Executors.newFixedThreadPool(2);
			}
			mExecutor.execute(new Runnable() {
				@Override
				public void run() {
					final Bitmap bitmap = decode(path, reqWidth, reqHeight);
					if (bitmap == null) {
						return;
					}
					// Cached even when the view has moved on, so the next request for this key is
					// served from memory.
					mCache.put(key, bitmap);
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							if (key.equals(imageView.getTag())) {
								imageView.setImageBitmap(bitmap);
							}
						}
					});
				}
			});
		}
	}

	/** 停止尚未完成的加载（离开界面时调用） */
	public synchronized void stop() {
		if (mExecutor != null) {
			mExecutor.shutdownNow();
			mExecutor = null;
		}
	}

	private static Bitmap decode(String path, int reqWidth, int reqHeight) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		// The first decode reads only the bounds. A missing or non-image file leaves the width or
		// height at 0 or less, and the task then ends without caching.
		if (options.outWidth <= 0 || options.outHeight <= 0) {
			return null;
		}
		int sample = 1;
		// Doubles the sample while both halved sides still reach the request. For example,
		// 4000×3000 with a 200×200 request gives samples 2, 4 and 8; at 16 the height becomes 187
		// < 200, so it stops at 8 and decodes about 500×375.
		while (options.outWidth / (sample * 2) >= reqWidth && options.outHeight / (sample * 2) >= reqHeight) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, options);
	}
}
