/*
 * Replaces the base handling entirely, so no dialog is dismissed and no toast is shown; results go
 * to PlayVideoUtil's static fields and to util's callback.
 */
package com.zentalix.yuanjian.family.Utils;

/**
 * 云存储录像开始请求的结果：成功时记下当前播放模式，失败时把错误码作为播放状态交给调用者。
 */
public class CloudVodPlayListener extends PDialogListener
{
	private PlayVideoUtil util;

	public CloudVodPlayListener(PlayVideoUtil util)
	{
		this.util = util;
	}

	@Override
	public void onPostExecute(int retValue)
	{
		if (retValue >= 0)
		{
			// CLOUDPLAY's ordinal is 2.
			PlayVideoUtil.streamMode = Constants.PlayType.CLOUDPLAY.ordinal();
		}
		else
		{
			PlayVideoUtil.streamStatus = retValue;
			if (util.callback != null)
				util.callback.callBack(retValue);
		}
	}
}
