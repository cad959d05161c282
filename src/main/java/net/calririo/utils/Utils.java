/*
 * Static helpers shared across screens: input checks, conversion of server values, date parsing
 * and display, package info, camera and crop intents, saving and sizing images, and three dialogs
 * on shared layouts. The date helpers all funnel through parseDate, so displayTime and
 * getDateFormatString accept the same inputs: epoch seconds, epoch milliseconds, or date text with
 * dashes or slashes. The dialog helpers differ on who calls show(): the custom and input dialogs
 * are shown here, while the call dialog is left to the caller.
 */
package net.calririo.utils;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Pattern;

import net.calririo.student.R;

/**
 * 常用工具：字符串判断、日期格式、图片保存与拍照/裁剪的 Intent、通用对话框、版本信息等。
 */
public class Utils {

	private static final String[] WEEK = { "星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六" };
	/**
	 * Eleven digits: a "1", then a digit from 3 to 9, then nine more. The input is trimmed before
	 * matching.
	 */
	private static final Pattern CELLPHONE = Pattern.compile("^1[3-9]\\d{9}$");
	/**
	 * A local part, "@", then a domain containing at least one dot and ending in a label of two or
	 * more letters. The input is trimmed before matching.
	 */
	private static final Pattern EMAIL = Pattern.compile("^[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}$");
	/** 极光推送 tag/alias 允许的字符：字母、数字、下划线、汉字、@!#$&*+=.| */
	private static final Pattern TAG_ALIAS = Pattern.compile("^[\u4E00-\u9FA50-9a-zA-Z_@!#$&*+=.|]+$");

	/** null、空串、只有空白或 "null" 都算空。 */
	public static boolean isEmptyString(String str) {
		// The word "null" counts as empty in any case and with surrounding spaces, so "NULL" and "
		// null " both return true.
		return str == null || str.trim().length() == 0 || "null".equalsIgnoreCase(str.trim());
	}

	public static boolean isCellphone(String str) {
		return str != null && CELLPHONE.matcher(str.trim()).matches();
	}

	public static boolean isEmail(String str) {
		return str != null && EMAIL.matcher(str.trim()).matches();
	}

	/** 推送 tag 或 alias 是否合法：不为空、不超过 40 字节、只含允许的字符。 */
	public static boolean isValidTagAndAlias(String s) {
		if (isEmptyString(s)) {
			return false;
		}
		try {
			// The limit counts UTF-8 bytes, not characters. A CJK character takes 3 bytes, so 13
			// of them (39 bytes) pass and 14 (42 bytes) fail.
			if (s.getBytes("UTF-8").length > 40) {
				return false;
			}
		} catch (Exception e) {
			return false;
		}
		// Matched on the untrimmed string, so a space anywhere makes it fail.
		return TAG_ALIAS.matcher(s).matches();
	}

	/** 服务器的布尔值："1"、"true"、"yes" 为 true，其余为 false。 */
	public static boolean transformBoolean(String value) {
		if (value == null) {
			return false;
		}
		String v = value.trim();
		// Compared after trimming and ignoring case, so "TRUE" and " yes " are true, while "0",
		// "false" and "" are false.
		return "1".equals(v) || "true".equalsIgnoreCase(v) || "yes".equalsIgnoreCase(v);
	}

	/** 由图片地址得到本地保存用的文件名：地址最后一段(去掉查询串)，没有扩展名时加 ".jpg"。 */
	public static String transformHeadUrl(String url) {
		if (isEmptyString(url)) {
			return "";
		}
		String s = url;
		int q = s.indexOf('?');
		if (q >= 0) {
			s = s.substring(0, q);
		}
		while (s.endsWith("/")) {
			s = s.substring(0, s.length() - 1);
		}
		String name = s.substring(s.lastIndexOf('/') + 1);
		if (name.length() == 0) {
			// When nothing is left, for example for a URL that is only a query string, the full
			// URL's hash code becomes the name.
			name = String.valueOf(Math.abs(url.hashCode()));
		}
		// Any dot in the name counts as an extension, so nothing is added.
		if (name.indexOf('.') < 0) {
			name = name + ".jpg";
		}
		return name;
	}

	/** 职务编号对应的名称：0 家长，1 老师，2 保健医生，3 副园长，4 园长。 */
	public static String getPositionString(Context context, int position) {
		// Any code outside 0 to 4 gives an empty string.
		switch (position) {
		case 0:
			return context.getString(R.string.family);
		case 1:
			return context.getString(R.string.teacher);
		case 2:
			return context.getString(R.string.school_doctor);
		case 3:
			return context.getString(R.string.assistant_director);
		case 4:
			return context.getString(R.string.director);
		default:
			return "";
		}
	}

	/* ------------------------------ 日期 ------------------------------ */

	/** 今天的日期，如 "2016-05-01"。 */
	public static String getCurrentDate() {
		return new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date());
	}

	/** 当前时间，如 "2016/05/01 08:30:00"(与草稿箱 ct 列的格式相同)。 */
	public static String getCurrentDateFormat2() {
		return new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.getDefault()).format(new Date());
	}

	/** 毫秒时间转成 "yyyy-MM-dd"。 */
	public static String longToDate(long millis) {
		return new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date(millis));
	}

	/** 毫秒时间是星期几，如 "星期一"。 */
	public static String getWeekOfDate(long millis) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(millis);
		// DAY_OF_WEEK runs from 1 to 7, which maps to table index 0 to 6.
		return WEEK[c.get(Calendar.DAY_OF_WEEK) - 1];
	}

	public static boolean isToday(Date date) {
		if (date == null) {
			return false;
		}
		Calendar c = Calendar.getInstance();
		Calendar d = Calendar.getInstance();
		d.setTime(date);
		// Compares year and day of year in the default time zone.
		return c.get(Calendar.YEAR) == d.get(Calendar.YEAR)
				&& c.get(Calendar.DAY_OF_YEAR) == d.get(Calendar.DAY_OF_YEAR);
	}

	/**
	 * 日期文字转成 "yyyy年M月d日"。接受 "yyyy-MM-dd"、"yyyy/MM/dd"(后面可带时间)或秒/毫秒数；
	 * 无法识别时原样返回。
	 */
	public static String getDateFormatString(String date) {
		Date d = parseDate(date);
		if (d == null) {
			// Unparseable input, null included, is returned unchanged.
			return date;
		}
		return new SimpleDateFormat("yyyy年M月d日", Locale.getDefault()).format(d);
	}

	/**
	 * 消息时间的友好显示：一分钟内 "刚刚"，一小时内 "n分钟前"，今天 "n小时前"，昨天 "昨天 HH:mm"，
	 * 今年 "MM-dd HH:mm"，更早 "yyyy-MM-dd"。无法识别时原样返回。
	 */
	public static String displayTime(String time) {
		Date d = parseDate(time);
		if (d == null) {
			// Null gives ""; any other unparseable text comes back as it was.
			return time == null ? "" : time;
		}
		long diff = System.currentTimeMillis() - d.getTime();
		Calendar now = Calendar.getInstance();
		Calendar c = Calendar.getInstance();
		c.setTime(d);
		// The relative forms apply only to past times. For example, 90 s ago gives diff 90000,
		// which fails this test and passes the next, giving "1分钟前". A later time skips both tests.
		if (diff >= 0 && diff < 60 * 1000L) {
			return "刚刚";
		}
		if (diff >= 0 && diff < 60 * 60 * 1000L) {
			return (diff / (60 * 1000L)) + "分钟前";
		}
		if (isToday(d)) {
			// Earlier today gives whole hours, so 3.5 h ago gives "3小时前". A later time today gives
			// "0小时前" through the clamp to zero.
			return (Math.max(diff, 0) / (60 * 60 * 1000L)) + "小时前";
		}
		Calendar yesterday = Calendar.getInstance();
		// Rolling the calendar back one day makes January 1 match December 31 of the previous
		// year, which a plain day-of-year difference would miss.
		yesterday.add(Calendar.DAY_OF_YEAR, -1);
		if (yesterday.get(Calendar.YEAR) == c.get(Calendar.YEAR)
				&& yesterday.get(Calendar.DAY_OF_YEAR) == c.get(Calendar.DAY_OF_YEAR)) {
			return "昨天 " + new SimpleDateFormat("HH:mm", Locale.getDefault()).format(d);
		}
		if (now.get(Calendar.YEAR) == c.get(Calendar.YEAR)) {
			return new SimpleDateFormat("MM-dd HH:mm", Locale.getDefault()).format(d);
		}
		return new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(d);
	}

	/** 秒数(10 位以内)、毫秒数或 yyyy-MM-dd / yyyy/MM/dd [HH:mm[:ss]] 文字。 */
	private static Date parseDate(String s) {
		if (isEmptyString(s)) {
			return null;
		}
		String t = s.trim();
		// All digits: up to 10 digits is read as seconds and multiplied by 1000, while longer
		// values are taken as milliseconds.
		if (t.matches("\\d+")) {
			long v = Long.parseLong(t);
			return new Date(t.length() <= 10 ? v * 1000L : v);
		}
		// Slashes become dashes so one set of patterns serves both styles.
		t = t.replace('/', '-');
		String[] patterns = { "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd" };
		for (String p : patterns) {
			try {
				SimpleDateFormat f = new SimpleDateFormat(p, Locale.getDefault());
				f.setLenient(false);
				// Patterns are tried longest first, and longer input is cut to the pattern's
				// length, so anything after the seconds is ignored. A date-only string of 10
				// characters fails the first two patterns and matches the third. With lenient
				// parsing off, out-of-range fields such as month 13 are rejected instead of rolled
				// over.
				return f.parse(t.length() > p.length() ? t.substring(0, p.length()) : t);
			} catch (ParseException e) {
				// 试下一个格式
			}
		}
		return null;
	}

	/* ------------------------------ 应用信息 ------------------------------ */

	public static String getVersionName(Context context) {
		try {
			PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			// A manifest without a version name gives null here, which is returned as "".
			return pi.versionName == null ? "" : pi.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	public static int getVersionCode(Context context) {
		try {
			PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			return pi.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			return 0;
		}
	}

	/** 清单中 application 的 meta-data 值(转成文字)，没有时返回 null。 */
	public static String getMetaValue(Context context, String key) {
		try {
			ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			// Returns null both when there is no meta-data bundle and when the key is absent.
			// Other values come back through toString, so an integer 123 gives "123".
			if (ai.metaData == null || !ai.metaData.containsKey(key)) {
				return null;
			}
			Object v = ai.metaData.get(key);
			return v == null ? null : v.toString();
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}

	/** 手机上是否有能播放视频的应用(有则用系统播放器，否则用应用内播放)。 */
	public static boolean isHaveLocalPlayVideo(Context context) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.parse("file:///sdcard/test.mp4"), "video/*");
		return !context.getPackageManager().queryIntentActivities(intent, 0).isEmpty();
	}

	/** 复制文字到剪贴板。 */
	public static void copy(String text, Context context) {
		ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
		if (cm != null) {
			cm.setPrimaryClip(ClipData.newPlainText("text", text));
		}
	}

	/** 释放图片内存缓存(进入需要大量图片内存的页面前调用)。 */
	public static void clearCache(Context context) {
		// Guarded so that a call made before the loader is initialized does nothing.
		if (ImageLoader.getInstance().isInited()) {
			ImageLoader.getInstance().clearMemoryCache();
		}
	}

	/* ------------------------------ 图片、拍照、视频 ------------------------------ */

	/** 拍照文件名，如 "IMG_20160501_083000.jpg"。 */
	public static String getPhotoFileName() {
		// Resolution is one second, so two shots within the same second get the same name.
		return "IMG_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date()) + ".jpg";
	}

	/** 录像文件名，如 "VID_20160501_083000.mp4"。 */
	public static String getVideoFileName() {
		return "VID_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date()) + ".mp4";
	}

	/** 启动相机拍照，照片写入 output。 */
	public static Intent getPicFromCapture(Context context, File output) {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		if (output != null) {
			File dir = output.getParentFile();
			// Creates the parent directory first so the camera app has somewhere to write the
			// file.
			if (dir != null && !dir.exists()) {
				dir.mkdirs();
			}
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(output));
		}
		return intent;
	}

	/** 从相册选一段视频。 */
	public static Intent getVideoFromSDCard(Context context) {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("video/*");
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		return intent;
	}

	/** 裁剪 source 指向的图片，结果写到 output。 */
	public static Intent getPictureIntent(Uri source, Uri output, int outputX, int outputY) {
		// Everything except the source comes from putCropExtras.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(source, "image/*");
		putCropExtras(intent, output, outputX, outputY);
		return intent;
	}

	/**
	 * 裁剪图片的 Intent。isCapture 为 true 时裁剪刚拍好的照片 uri 本身并写回 uri；
	 * 为 false 时先从相册选图，裁剪结果写到 uri。
	 */
	public static Intent pictureCrop(Uri uri, int outputX, int outputY, boolean isCapture) {
		Intent intent;
		// For a capture, the crop edits the given uri and writes back to it. Otherwise a gallery
		// pick is launched carrying the same crop extras, with the result written to uri.
		if (isCapture) {
			intent = new Intent("com.android.camera.action.CROP");
			intent.setDataAndType(uri, "image/*");
		} else {
			intent = new Intent(Intent.ACTION_GET_CONTENT, null);
			intent.setType("image/*");
		}
		putCropExtras(intent, uri, outputX, outputY);
		return intent;
	}

	private static void putCropExtras(Intent intent, Uri output, int outputX, int outputY) {
		// Requests a square 1:1 crop scaled to outputX×outputY, written to output as JPEG. With
		// return-data false, the bitmap does not come back inside the result Intent.
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", outputX);
		intent.putExtra("outputY", outputY);
		intent.putExtra("scale", true);
		intent.putExtra("return-data", false);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra("noFaceDetection", true);
	}

	/** 读取资源图片(RGB_565，省内存)。 */
	public static Bitmap readBitMap(Context context, int resId) {
		BitmapFactory.Options opt = new BitmapFactory.Options();
		// RGB_565 uses 2 bytes per pixel instead of 4 for ARGB_8888 and drops the alpha channel.
		opt.inPreferredConfig = Bitmap.Config.RGB_565;
		InputStream is = context.getResources().openRawResource(resId);
		try {
			return BitmapFactory.decodeStream(is, null, opt);
		} finally {
			try {
				is.close();
			} catch (Exception e) {
				// ignore
			}
		}
	}

	/**
	 * 把图片以 JPEG 存到临时图片目录，文件名为 name + ".jpg"，返回保存的路径(失败返回 null)。
	 * srcPath 不为空时按原图的 EXIF 方向把图片转正。
	 */
	public static String saveLocalPic(String srcPath, String name, int quality, Bitmap bitmap) {
		if (bitmap == null) {
			return null;
		}
		Bitmap out = bitmap;
		// Rotates only when a source path is given and its EXIF orientation is not 0. An
		// OutOfMemoryError while rotating falls back to saving the bitmap as it is.
		if (!isEmptyString(srcPath)) {
			int degree = ImageUtils.readPictureDegree(srcPath);
			if (degree != 0) {
				Matrix m = new Matrix();
				m.postRotate(degree);
				try {
					out = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
				} catch (OutOfMemoryError e) {
					out = bitmap;
				}
			}
		}
		File dir = new File(FileManager.SDPATH_TEMP_IMAGE);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		// A file with the same name is overwritten.
		File file = new File(dir, name + ".jpg");
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(file);
			out.compress(Bitmap.CompressFormat.JPEG, quality, fos);
			fos.flush();
			return file.getAbsolutePath();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (Exception e) {
					// ignore
				}
			}
		}
	}

	/** 成长记录单张图片：按图片宽高比设置 ImageView 高度(宽度取控件宽或屏宽的 2/3)，再显示图片。 */
	public static void displayImageForGrowup(Bitmap bitmap, ImageView view) {
		if (bitmap == null || view == null) {
			return;
		}
		DisplayMetrics dm = view.getResources().getDisplayMetrics();
		// Before layout the view's width is 0, so two-thirds of the screen width is used instead:
		// 1080 px gives 720. Height follows the aspect ratio, so a 1000×1500 bitmap gives
		// 720×1500/1000 = 1080, capped next at the screen height.
		int width = view.getWidth() > 0 ? view.getWidth() : dm.widthPixels * 2 / 3;
		int height = bitmap.getWidth() > 0 ? width * bitmap.getHeight() / bitmap.getWidth() : width;
		// 太长的图只显示到一屏高
		height = Math.min(height, dm.heightPixels);
		ViewGroup.LayoutParams lp = view.getLayoutParams();
		if (lp != null) {
			lp.width = width;
			lp.height = height;
			view.setLayoutParams(lp);
		}
		// CENTER_CROP fills the sized view, so an image whose height was capped is cropped at top
		// and bottom.
		view.setScaleType(ImageView.ScaleType.CENTER_CROP);
		view.setImageBitmap(bitmap);
	}

	/** 按宽高比 ratio(宽/高) 预先设好图片控件的大小(宽为屏宽的 2/3)，图片加载后不再跳动。 */
	public static void displayImageForRelativeLayout(Context context, float ratio, View view) {
		if (view == null || ratio <= 0) {
			return;
		}
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		int width = dm.widthPixels * 2 / 3;
		// The ratio is width over height. For example, width 720 with ratio 0.5 gives 1440, which
		// is then capped at the screen height. A non-positive ratio is rejected above, before this
		// division.
		int height = Math.min((int) (width / ratio), dm.heightPixels);
		ViewGroup.LayoutParams lp = view.getLayoutParams();
		if (lp != null) {
			lp.width = width;
			lp.height = height;
			view.setLayoutParams(lp);
		}
	}

	/* ------------------------------ 对话框 ------------------------------ */

	/**
	 * 显示通用提示对话框(布局 dialog_common)：tv_common_title 为提示文字，btn_common_top_confirm
	 * (确定，默认关闭对话框)、btn_common_bottom_ok(默认隐藏，调用者设置)、btn_common_bottom_cancel
	 * (取消，默认关闭对话框)。返回已显示的对话框。
	 */
	public static Dialog showCustomDialog(Context context, String message) {
		// Every button starts out closing the dialog. The dialog is already shown when returned,
		// and the caller can then make the bottom ok button visible and replace its listener.
		final Dialog dialog = createDialog(context, R.layout.dialog_common);
		((TextView) dialog.findViewById(R.id.tv_common_title)).setText(message);
		Button top = (Button) dialog.findViewById(R.id.btn_common_top_confirm);
		Button ok = (Button) dialog.findViewById(R.id.btn_common_bottom_ok);
		Button cancel = (Button) dialog.findViewById(R.id.btn_common_bottom_cancel);
		View.OnClickListener close = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		};
		top.setVisibility(View.VISIBLE);
		top.setOnClickListener(close);
		ok.setVisibility(View.GONE);
		ok.setOnClickListener(close);
		cancel.setOnClickListener(close);
		dialog.show();
		return dialog;
	}

	/**
	 * 拨打电话确认框：确认后打开拨号界面拨 phone。返回的对话框尚未显示，由调用者 show()。
	 */
	public static Dialog showCallDialog(final Context context, String message, final String phone) {
		// Not shown here; the caller must call show(). ACTION_DIAL only opens the dialer with the
		// number filled in. FLAG_ACTIVITY_NEW_TASK allows a non-Activity context to start it.
		final Dialog dialog = createDialog(context, R.layout.dialog_common);
		((TextView) dialog.findViewById(R.id.tv_common_title)).setText(message);
		Button top = (Button) dialog.findViewById(R.id.btn_common_top_confirm);
		Button ok = (Button) dialog.findViewById(R.id.btn_common_bottom_ok);
		Button cancel = (Button) dialog.findViewById(R.id.btn_common_bottom_cancel);
		// The top button is hidden, and the bottom ok button is shown with the call label.
		top.setVisibility(View.GONE);
		ok.setVisibility(View.VISIBLE);
		ok.setText(R.string.call_phone);
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
				Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
			}
		});
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});
		return dialog;
	}

	/**
	 * 显示带输入框的对话框(布局 dialog_common_input)：tv_common_title 标题，et_input 输入框，
	 * btn_common_bottom_ok / btn_common_bottom_cancel(取消默认关闭)。返回已显示的对话框。
	 */
	public static Dialog showCustomInputDialog(Context context, String title) {
		// Only cancel gets a listener here. The caller sets the ok listener and reads et_input.
		final Dialog dialog = createDialog(context, R.layout.dialog_common_input);
		((TextView) dialog.findViewById(R.id.tv_common_title)).setText(title);
		((EditText) dialog.findViewById(R.id.et_input)).setText("");
		((Button) dialog.findViewById(R.id.btn_common_bottom_cancel)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});
		dialog.show();
		return dialog;
	}

	private static Dialog createDialog(Context context, int layout) {
		Dialog dialog = new Dialog(context);
		// requestWindowFeature must come before setContentView, or the platform throws. Tapping
		// outside the dialog cancels it.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(layout);
		dialog.setCanceledOnTouchOutside(true);
		return dialog;
	}
}
