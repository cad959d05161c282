/*
 * Writes a byte array to a named file, creating the folder first. Null or empty data produces no
 * file, an existing file of that name is overwritten, and the stream is closed in finally on every
 * path.
 */
package net.calririo.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 文件写入工具。
 */
public class FileUtils {

	/** 把字节写入 dir/name(目录不存在时建立)，返回写好的文件；data 为空或写入失败返回 null。 */
	public static File byte2File(byte[] data, String dir, String name) {
		if (data == null || data.length == 0) {
			return null;
		}
		File folder = new File(dir);
		if (!folder.exists()) {
			folder.mkdirs();
		}
		File file = new File(folder, name);
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(file);
			fos.write(data);
			fos.flush();
			// The finally block still runs and closes the stream before this value is returned.
			return file;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					// ignore
				}
			}
		}
	}
}
