/*
 * Play types whose ordinals, 0 to 2 in declaration order, the play listeners store as the stream
 * mode.
 */
package com.zentalix.yuanjian.family.Utils;

public class Constants
{
	/** 播放类型：实时流、设备录像点播、云存储录像 */
	public enum PlayType
	{
		REALPLAY, VODPLAY, CLOUDPLAY
	}
}
