package com.garlemex.sdk.player.event;

/**
 * Told of the player's state changes.
 */
public interface OnPlayerStateChangeListener {

	void onPlayerStateChange(PlayerState state, long position);
}
