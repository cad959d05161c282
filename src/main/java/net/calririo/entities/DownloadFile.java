/*
 * Wraps one FinalHttp download. Starting stores the handle and returns this for chaining, and
 * stopping does nothing if no download was ever started.
 */
package net.calririo.entities;

import com.net.tsz.afinal.FinalHttp;
import com.net.tsz.afinal.http.AjaxCallBack;
import com.net.tsz.afinal.http.HttpHandler;

import java.io.File;

/**
 * 一个进行中的文件下载: 开始时从目标文件已有的长度处续传, stopDownload 暂停 (已下载部分保留).
 */
public class DownloadFile {

	private HttpHandler<File> handler;

	public DownloadFile startDownloadFileByUrl(String url, String path, AjaxCallBack<File> callBack) {
		handler = new FinalHttp().download(url, path, true, callBack);
		return this;
	}

	public void stopDownload() {
		if (handler != null) {
			handler.stop();
		}
	}
}
