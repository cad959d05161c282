/*
 * Works out and creates the app's storage directory tree. A static initializer fixes the root
 * under external storage. createFolder may move that root to app-specific storage and rewrite
 * every public path field, so a path read before createFolder can differ from the same field read
 * after it. The remaining helpers check existence, delete files, report free space and file size,
 * format a video's duration and copy streams.
 */
package net.calririo.utils;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.StatFs;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;

/**
 * 应用在 SD 卡上的目录(都以 "/" 结尾)与文件操作。目录根为 SD 卡下的 abaobao/；
 * 没有 SD 卡时 createFolder 改用应用自己的外部文件目录或内部目录。
 */
public class FileManager {

	/**
	 * Evaluated when the class loads; the static block then derives every other path from it
	 * through setRoot.
	 */
	public static String SDPATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/abaobao/";
	/** 拍照的照片 */
	public static String SDPATH_IMAGE;
	/** 从大图页保存下来的图片 */
	public static String SDPATH_IMAGE_DOWNLOAD;
	/** 临时文件(不被媒体库扫描) */
	public static String SDPATH_TEMP;
	/** 压缩/裁剪后待上传的图片 */
	public static String SDPATH_TEMP_IMAGE;
	/** 下载的语音 */
	public static String SDPATH_TEMP_VOICE;
	/** 录制或导入的视频 */
	public static String SDPATH_VIDEO;
	/** 下载的文件 */
	public static String SDPATH_DOWNLOAD;
	/** 崩溃日志，启动时上传 */
	public static String SDPATH_CRASH;

	static {
		setRoot(SDPATH);
	}

	private static void setRoot(String root) {
		// Forces a trailing "/" because the derived paths are plain concatenations. For example,
		// ".../abaobao" becomes ".../abaobao/" and then ".../abaobao/image/".
		SDPATH = root.endsWith("/") ? root : root + "/";
		SDPATH_IMAGE = SDPATH + "image/";
		// Same directory as SDPATH_IMAGE.
		SDPATH_IMAGE_DOWNLOAD = SDPATH + "image/";
		SDPATH_TEMP = SDPATH + "temp/";
		SDPATH_TEMP_IMAGE = SDPATH_TEMP + "image/";
		SDPATH_TEMP_VOICE = SDPATH_TEMP + "voice/";
		SDPATH_VIDEO = SDPATH + "video/";
		SDPATH_DOWNLOAD = SDPATH + "download/";
		SDPATH_CRASH = SDPATH + "crash/";
	}

	/** 建立全部目录；SD 卡不可用时改用应用自己的目录。 */
	public static void createFolder(Context context) {
		// canWrite creates the root as a side effect before it tests it. On fallback the app's
		// external files directory is preferred, and the internal files directory is used when
		// that returns null.
		if (!checkSDCardExist() || !canWrite(SDPATH)) {
			File ext = context.getExternalFilesDir(null);
			File base = ext != null ? ext : context.getFilesDir();
			setRoot(new File(base, "abaobao").getAbsolutePath());
		}
		String[] dirs = { SDPATH, SDPATH_IMAGE, SDPATH_IMAGE_DOWNLOAD, SDPATH_TEMP, SDPATH_TEMP_IMAGE,
				SDPATH_TEMP_VOICE, SDPATH_VIDEO, SDPATH_DOWNLOAD, SDPATH_CRASH };
		for (String d : dirs) {
			File f = new File(d);
			if (!f.exists()) {
				f.mkdirs();
			}
		}
		// A ".nomedia" marker in temp keeps media scanners out of temp and of its image and voice
		// subdirectories.
		File nomedia = new File(SDPATH_TEMP + ".nomedia");
		try {
			if (!nomedia.exists()) {
				nomedia.createNewFile();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private static boolean canWrite(String path) {
		File f = new File(path);
		if (!f.exists()) {
			f.mkdirs();
		}
		return f.isDirectory() && f.canWrite();
	}

	/** 建立语音目录。 */
	public File createVoiceSDDir() {
		File dir = new File(SDPATH_TEMP_VOICE);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir;
	}

	public static boolean checkSDCardExist() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	public static boolean isFileExist(String path) {
		return path != null && new File(path).exists();
	}

	public static boolean isFileExist(String dir, String name) {
		return dir != null && name != null && new File(dir, name).exists();
	}

	/** 删除一个文件，返回是否删除。 */
	public static boolean deleteGeneratedFile(String path) {
		if (path == null) {
			return false;
		}
		File f = new File(path);
		// Deletes only regular files; a directory path returns false and nothing is removed.
		return f.isFile() && f.delete();
	}

	/** 删除目录下的全部文件和子目录(目录本身保留)。 */
	public static void deleteAllFile(String path) {
		File dir = new File(path);
		File[] files = dir.listFiles();
		if (files == null) {
			return;
		}
		for (File f : files) {
			if (f.isDirectory()) {
				deleteAllFile(f.getAbsolutePath());
			}
			f.delete();
		}
	}

	/** 路径所在分区的可用字节数。 */
	public static long getAvailableStore(String path) {
		try {
			StatFs stat = new StatFs(path);
			// Free bytes are available blocks times block size, in long arithmetic. If StatFs
			// throws, for example on a missing path, File.getUsableSpace is used instead.
			return stat.getAvailableBlocksLong() * stat.getBlockSizeLong();
		} catch (Exception e) {
			return new File(path).getUsableSpace();
		}
	}

	/** 文件大小的文字，如 "512.0 KB"、"1.5 MB"(数字与单位之间一个空格)；文件不存在为 "0.0 KB"。 */
	public static String getFileSize(String path) {
		long len = path == null ? 0 : new File(path).length();
		// Below 1 MiB the size is shown in KB: 524288 bytes gives "512.0 KB", while 1572864 bytes
		// gives "1.5 MB". Locale.US keeps the decimal point a dot. A missing file has length 0 and
		// gives "0.0 KB".
		if (len < 1024L * 1024L) {
			return String.format(Locale.US, "%.1f KB", len / 1024f);
		}
		return String.format(Locale.US, "%.1f MB", len / (1024f * 1024f));
	}

	/** 已 prepare 的播放器中视频的时长，如 "01:05"。 */
	public static String getVideoFileTime(MediaPlayer player, String path) {
		// Any exception, or a negative duration from the player, becomes 0. For example, 65000 ms
		// is 65 s, which gives "01:05". Minutes are not wrapped into hours, so 75 minutes shows as
		// "75:00".
		int ms = 0;
		try {
			ms = player.getDuration();
		} catch (Exception e) {
			ms = 0;
		}
		if (ms < 0) {
			ms = 0;
		}
		int sec = ms / 1000;
		return String.format(Locale.US, "%02d:%02d", sec / 60, sec % 60);
	}

	public static void copyStream(InputStream is, OutputStream os) throws IOException {
		// Copies in 8 KB chunks until read returns -1. Neither stream is closed here; the caller
		// owns both.
		byte[] buf = new byte[8192];
		int n;
		while ((n = is.read(buf)) != -1) {
			os.write(buf, 0, n);
		}
		os.flush();
	}
}
