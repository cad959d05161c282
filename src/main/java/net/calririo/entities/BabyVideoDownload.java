/*
 * Holds the state of one video download: source and local paths, a thumbnail path, a status string
 * and byte counts that the caller updates as data arrives. The live DownloadFile handle is
 * separate from the stored fields and has to be set again to control a download.
 */
package net.calririo.entities;

/**
 * 一个视频下载任务, 由 FinalDb 保存 (只存基本类型字段, 正在进行的下载句柄不保存).
 * downloadStatus: initial / downloading / suspended / complete / failure.
 */
public class BabyVideoDownload {

	private String name;
	private String urlPath;
	private String localPath;
	private String imgPath;
	private String downloadStatus;
	private long currentSize;
	/**
	 * Both counts start at 0, so currentSize over totleSize gives progress only once totleSize is
	 * positive, e.g. 5 MB of 20 MB is 25%.
	 */
	private long totleSize;
	private transient DownloadFile downloadFile;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getUrlPath() {
		return urlPath;
	}

	public void setUrlPath(String urlPath) {
		this.urlPath = urlPath;
	}

	public String getLocalPath() {
		return localPath;
	}

	public void setLocalPath(String localPath) {
		this.localPath = localPath;
	}

	public String getImgPath() {
		return imgPath;
	}

	public void setImgPath(String imgPath) {
		this.imgPath = imgPath;
	}

	public String getDownloadStatus() {
		return downloadStatus;
	}

	public void setDownloadStatus(String downloadStatus) {
		this.downloadStatus = downloadStatus;
	}

	public long getCurrentSize() {
		return currentSize;
	}

	public void setCurrentSize(long currentSize) {
		this.currentSize = currentSize;
	}

	public long getTotleSize() {
		return totleSize;
	}

	public void setTotleSize(long totleSize) {
		this.totleSize = totleSize;
	}

	/**
	 * Null on a fresh object until setDownloadFile is called.
	 */
	public DownloadFile getDownloadFile() {
		return downloadFile;
	}

	public void setDownloadFile(DownloadFile downloadFile) {
		this.downloadFile = downloadFile;
	}
}
