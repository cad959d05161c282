/*
 * Prepares photos for upload by decoding them at reduced size and turning them upright according
 * to their EXIF orientation. The one-argument form takes its size limit from the app's quality
 * flag.
 */
package net.calririo.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import net.calririo.student.AbaobaoApplication;

/**
 * @ClassName: ImageUtils
 * @Description: 上传前的图片处理：按最长边缩小、按拍照方向旋正。
 */
public class ImageUtils {

	/**
	 * 按"高质量图片"设置取最长边（开 1600，关 1000）读取图片。
	 */
	public static Bitmap getSuitableBitmap(String path) {
		return getSuitableBitmap(path, AbaobaoApplication.pic_quality ? 1600 : 1000);
	}

	/**
	 * 读取图片，最长边不超过 maxSize（先按 2 的幂取样，再精确缩放），并按 EXIF 方向旋正；
	 * 文件不存在或无法解码时返回 null。
	 */
	public static Bitmap getSuitableBitmap(String path, int maxSize) {
		if (path == null) {
			return null;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int width = options.outWidth, height = options.outHeight;
		if (width <= 0 || height <= 0) {
			return null;
		}
		int sample = 1;
		// Keeps the longest side at or above maxSize. For example, 4000 px with maxSize 1000 tries
		// 2 (2000) and 4 (1000), then stops at 8 (500), so sample is 4.
		while (Math.max(width, height) / (sample * 2) >= maxSize) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		Bitmap bitmap = BitmapFactory.decodeFile(path, options);
		if (bitmap == null) {
			return null;
		}
		Matrix matrix = new Matrix();
		int longest = Math.max(bitmap.getWidth(), bitmap.getHeight());
		// Exact reduction for what sampling leaves over. For example, 3000 px with maxSize 1000
		// samples to 1500, and this step then scales by 1000/1500 ≈ 0.667.
		if (longest > maxSize) {
			float scale = (float) maxSize / longest;
			matrix.postScale(scale, scale);
		}
		int degree = readPictureDegree(path);
		if (degree != 0) {
			matrix.postRotate(degree);
		}
		// With no scaling and no rotation, the decoded bitmap is returned without copying.
		if (matrix.isIdentity()) {
			return bitmap;
		}
		Bitmap result = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
		// Recycles the source only when createBitmap made a new bitmap; otherwise the bitmap being
		// returned would be recycled.
		if (result != bitmap) {
			bitmap.recycle();
		}
		return result;
	}

	/** 照片的 EXIF 旋转角度（0/90/180/270） */
	public static int readPictureDegree(String path) {
		// Any failure, such as an unreadable file or a missing tag, gives 0. Flipped or transposed
		// orientations also give 0.
		try {
			ExifInterface exif = new ExifInterface(path);
			switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				return 90;
			case ExifInterface.ORIENTATION_ROTATE_180:
				return 180;
			case ExifInterface.ORIENTATION_ROTATE_270:
				return 270;
			default:
				return 0;
			}
		} catch (Exception e) {
			return 0;
		}
	}
}
