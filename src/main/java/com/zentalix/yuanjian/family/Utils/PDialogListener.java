/*
 * With no Context, a listener ignores every result and dismissPD does nothing, which lets
 * subclasses reuse the type without the dialog or the toast. With a Context, only negative results
 * trigger any action: the dialog is closed first, then ToolUtils.getErrorInfo shows the error
 * toast.
 */
package com.zentalix.yuanjian.family.Utils;

import android.content.Context;

import net.calririo.common.LoadingTipView;

/**
 * Receives the result of a PersonManager request on the main thread. Built with a Context, it
 * also owns that screen's loading dialog: a negative result (the SDK refused the request, so no
 * answer will come through the service callbacks) closes the dialog and shows the error.
 */
public class PDialogListener
{
	private Context context = null;

	public PDialogListener()
	{
	}

	public PDialogListener(Context context)
	{
		this.context = context;
	}

	/** 关闭等待框 */
	public void dismissPD()
	{
		if (context != null)
		{
			LoadingTipView.dismiss(context);
		}
	}

	/**
	 * @param retValue SDK 返回值：登录/播放为句柄，其他请求 0 表示已受理，负数为错误码
	 */
	public void onPostExecute(int retValue)
	{
		if (retValue < 0 && context != null)
		{
			dismissPD();
			ToolUtils.getErrorInfo(context, retValue);
		}
	}
}
