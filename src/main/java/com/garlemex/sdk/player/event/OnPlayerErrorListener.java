package com.garlemex.sdk.player.event;

/**
 * Told of the player's errors.
 */
public interface OnPlayerErrorListener {

	void onPlayerError(Exception error, long position);
}
