package com.garlemex.sdk.player.event;

/**
 * Told of the low level player's errors and position.
 */
public interface RealPlayerListener {

	void onRealPlayerError(Exception error, long position);

	void onRealPlayerProgressUpdate(long position);
}
