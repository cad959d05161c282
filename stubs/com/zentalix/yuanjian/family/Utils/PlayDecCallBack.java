/*
 * Stand-in for the player's audio sink that only the camera SDK (TGClientSDK, see its stand-in)
 * calls: while sound is on it passes decoded PCM to the AudioPlayer stand-in. The SDK stand-in
 * decodes nothing, so it is never fed there.
 */
package com.zentalix.yuanjian.family.Utils;

public class PlayDecCallBack implements TGClientSDK.DecCallBack
{
	@Override
	public void onDecData(int playHandle, byte[] pcm, int len, int sampleRate)
	{
		if (!PlayVideoUtil.voiceEnabled)
			return;
		if (PlayVideoUtil.audioPlayer == null)
			PlayVideoUtil.audioPlayer = new AudioPlayer(sampleRate);
		PlayVideoUtil.audioPlayer.write(pcm, len);
	}
}
