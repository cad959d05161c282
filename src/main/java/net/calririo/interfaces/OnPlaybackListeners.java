/*
 * Single-method callback; implementers start playback again whenever onPlayback is called.
 */
package net.calririo.interfaces;

/**
 * 录像回放回调：播放界面在需要（重新）开始回放时调用。
 */
public interface OnPlaybackListeners {
	void onPlayback();
}
