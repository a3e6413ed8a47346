package com.garlemex.sdk.player.event;

/**
 * Told of the buffer's state changes.
 */
public interface OnBufferStateChangeListener {

	void onBufferStateChange(BufferState state, double progress);
}
