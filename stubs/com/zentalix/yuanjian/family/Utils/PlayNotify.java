/*
 * Stand-in for the player's notify sink that only the camera SDK (TGClientSDK, see its stand-in)
 * calls: it passes the SDK's stream notifications on to PlayVideoUtil's CallBackInterface as the
 * player screen reads them ("file_time" length in seconds, "play_file_time" position in seconds,
 * "play_finished"; stream status through callBack).
 */
package com.zentalix.yuanjian.family.Utils;

public class PlayNotify implements TGClientSDK.TGNotify
{
	private final PlayVideoUtil util;

	public PlayNotify(PlayVideoUtil util)
	{
		this.util = util;
	}

	@Override
	public void onNotify(int playHandle, int type, int value)
	{
		PlayVideoUtil.CallBackInterface cb = util.callback;
		switch (type)
		{
			case TGClientSDK.NOTIFY_STATUS:
				PlayVideoUtil.streamStatus = value;
				if (cb != null)
					cb.callBack(value);
				break;
			case TGClientSDK.NOTIFY_FILE_TIME:
				if (cb != null)
					cb.callBackProgress("file_time", value);
				break;
			case TGClientSDK.NOTIFY_PLAY_TIME:
				if (cb != null)
					cb.callBackProgress("play_file_time", value);
				break;
			case TGClientSDK.NOTIFY_FINISHED:
				if (cb != null)
					cb.callBackProgress("play_finished", value);
				break;
		}
	}
}
