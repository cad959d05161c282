/*
 * Replaces the base handling, so no toast is shown; results go to PlayVideoUtil's static fields
 * and, on failure, to util's callback if one is set.
 */
package com.zentalix.yuanjian.family.Utils;

/**
 * 录像点播开始请求的结果：成功时记下当前播放模式，失败时把错误码作为播放状态交给调用者。
 */
public class VodPlayListener extends PDialogListener
{
	private PlayVideoUtil util;

	public VodPlayListener(PlayVideoUtil util)
	{
		this.util = util;
	}

	@Override
	public void onPostExecute(int retValue)
	{
		if (retValue >= 0)
		{
			// VODPLAY's ordinal is 1.
			PlayVideoUtil.streamMode = Constants.PlayType.VODPLAY.ordinal();
		}
		else
		{
			PlayVideoUtil.streamStatus = retValue;
			if (util.callback != null)
				util.callback.callBack(retValue);
		}
	}
}
