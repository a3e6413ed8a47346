package com.garlemex.sdk.player.event;

/**
 * Told of the buffer's progress, in percent.
 */
public interface OnBufferProgressListener {

	void onBufferProgress(double progress);
}
