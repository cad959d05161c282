/*
 * Carries one video for the list screens, filled either from the network list (name, playurl) or
 * from a downloaded file (path, thumbnail). Fields that the source does not supply stay null.
 */
package net.calririo.entities;

import android.graphics.Bitmap;

import java.io.Serializable;

/**
 * 亲子视频: 网络列表由 Gson 从 query 数组解析 ({"name":"...","playurl":"http://..."}),
 * 本地列表由下载目录中的文件构造 (path + 缩略图). 以 Serializable 传给下载页, 缩略图不随之传递.
 */
public class BabyVideoList implements Serializable {

	private static final long serialVersionUID = 1L;

	private String name;
	private String playurl;
	private String path;
	/**
	 * Being transient, the Bitmap is dropped on serialization, so a copy that travelled through an
	 * Intent returns null from getBitmap.
	 */
	private transient Bitmap bitmap;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPlayurl() {
		return playurl;
	}

	public void setPlayurl(String playurl) {
		this.playurl = playurl;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	@Override
	public String toString() {
		return "BabyVideoList{name='" + name + "', playurl='" + playurl + "', path='" + path + "'}";
	}
}
