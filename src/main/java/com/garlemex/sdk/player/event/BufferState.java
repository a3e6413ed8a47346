package com.garlemex.sdk.player.event;

/**
 * The states of a buffer.
 */
public enum BufferState {
	STARTED, PAUSED, STOPPED
}
