package com.garlemex.sdk.player.event;

/**
 * Told of the player's position while it plays.
 */
public interface OnPlayerProgressListener {

	void onPlayerProgress(long position);
}
