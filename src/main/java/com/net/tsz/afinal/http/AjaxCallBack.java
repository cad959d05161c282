/*
 * Base callback with empty hooks, so subclasses override only what they need; progress() returns
 * this so it can be chained onto construction.
 */
package com.net.tsz.afinal.http;

/**
 * 请求的回调, 所有方法都在主线程上调用.
 * onLoading 只在打开进度(progress)时调用, 间隔不少于 rate 毫秒(结束时必定再调用一次).
 */
public abstract class AjaxCallBack<T> {

	private boolean progress = true;
	/**
	 * The defaults are progress on and a 1000 ms throttle.
	 */
	private int rate = 1000;

	/** 设置是否回调进度以及两次进度回调的最小间隔(毫秒). */
	public AjaxCallBack<T> progress(boolean progress, int rate) {
		this.progress = progress;
		this.rate = rate;
		return this;
	}

	public boolean isProgress() {
		return progress;
	}

	public int getRate() {
		return rate;
	}

	public void onStart() {
	}

	/** @param count 总大小(字节), 未知时为 -1; current 已完成的字节数 */
	public void onLoading(long count, long current) {
	}

	public void onSuccess(T t) {
	}

	/** @param errorNo HTTP 状态码, 非 HTTP 错误时为 0 */
	public void onFailure(Throwable t, int errorNo, String strMsg) {
	}
}
