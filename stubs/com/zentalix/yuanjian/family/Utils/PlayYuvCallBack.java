/*
 * Stand-in for the player's video-frame sink that only the camera SDK (TGClientSDK, see its
 * stand-in) calls: it hands each decoded YUV420P frame to the surface PlayVideoUtil plays on.
 * The SDK stand-in decodes nothing, so it is never fed there.
 */
package com.zentalix.yuanjian.family.Utils;

import com.zentalix.yuanjian.family.Utils.gl2.VideoGlSurfaceView;

public class PlayYuvCallBack implements TGClientSDK.YuvCallBack
{
	@Override
	public void onYuvData(int playHandle, byte[] yuv, int width, int height)
	{
		VideoGlSurfaceView view = PlayVideoUtil.surfaceView;
		if (view != null)
			view.update(width, height, yuv);
	}
}
