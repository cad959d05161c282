/*
 * Static helpers: a connectivity check and an error toast chosen by negative SDK error codes.
 */
package com.zentalix.yuanjian.family.Utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

public class ToolUtils
{
	/** 判断网络是否可用 */
	public static boolean isNetworkAvailable(Context context)
	{
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing connectivity service is treated as offline.
		if (cm == null)
			return false;
		NetworkInfo info = cm.getActiveNetworkInfo();
		// With no active network, getActiveNetworkInfo returns null, which also gives false.
		return info != null && info.isConnected();
	}

	/** 按同观 SDK 的错误码提示用户 */
	public static void getErrorInfo(Context context, int errcode)
	{
		String info;
		switch (errcode)
		{
			case -1:
				info = "参数错误";
				break;
			case -2:
				info = "未登录视频服务";
				break;
			case -3:
				info = "设备不存在";
				break;
			case -4:
				info = "设备不在线或已关闭";
				break;
			case -5:
				info = "视频未在播放";
				break;
			case -6:
				info = "录像文件不存在";
				break;
			case -7:
				info = "视频服务未初始化";
				break;
			case -8:
				info = "暂无画面";
				break;
			// Any other code, positive ones included, gets the generic text. The code is always
			// appended, e.g. -4 shows its message followed by the code in brackets.
			default:
				info = "操作失败";
				break;
		}
		Toast.makeText(context, info + "（错误码：" + errcode + "）", Toast.LENGTH_SHORT).show();
	}
}
