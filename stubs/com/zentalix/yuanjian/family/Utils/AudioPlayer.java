/*
 * Stand-in for the camera player's audio output (PCM to the speaker), a device that is not
 * rebuilt: it keeps whether it is playing and how much was written, and sounds nothing.
 */
package com.zentalix.yuanjian.family.Utils;

public class AudioPlayer
{
	private final int sampleRate;
	private boolean playing = false;
	private long written = 0;

	public AudioPlayer(int sampleRate)
	{
		this.sampleRate = sampleRate;
	}

	public void write(byte[] pcm, int len)
	{
		playing = true;
		written += Math.min(len, pcm == null ? 0 : pcm.length);
	}

	public void stop()
	{
		playing = false;
		written = 0;
	}
}
