package com.garlemex.sdk.player.event;

/**
 * Told of the buffer's errors.
 */
public interface OnBufferErrorListener {

	void onBufferError(Exception error, double progress);
}
