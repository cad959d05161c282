/*
 * Stop flag written by the caller and read by the worker and main threads, hence volatile.
 */
package com.net.tsz.afinal.http;

/** 一个正在进行的请求的句柄, stop 后不再回调成功, 已下载的部分保留在目标文件中. */
public class HttpHandler<T> {

	private volatile boolean stopped;

	public void stop() {
		stopped = true;
	}

	public boolean isStop() {
		return stopped;
	}
}
