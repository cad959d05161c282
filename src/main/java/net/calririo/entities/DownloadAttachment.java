/*
 * Mutable progress holder for a voice download: current over size gives the share done, e.g. 300
 * of 1200 bytes is 25%. Both start at 0.
 */
package net.calririo.entities;

/**
 * 语音附件下载进度: 已下载字节数, 总大小, 本地路径.
 */
public class DownloadAttachment {

	private long current;
	private long size;
	private String path;

	public long getCurrent() {
		return current;
	}

	public void setCurrent(long current) {
		this.current = current;
	}

	public long getSize() {
		return size;
	}

	public void setSize(long size) {
		this.size = size;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}
}
