package net.calririo.o2o.utils;

/**
 * 本地服务界面共用的消息常量.
 */
public class O2OMessage {

	/**
	 * 延迟处理的等待时间 (毫秒): 输入停止这么久后才搜索, 收藏状态改变这么久后才提示.
	 */
	public static final long WAIT_TIME = 500;
}
