package com.garlemex.sdk.player;

/**
 * Thrown when a stream token was already decoded for the same player.
 */
public class StreamTokenAlreadyDecodedException extends RuntimeException {

	public StreamTokenAlreadyDecodedException(String message) {
		super(message);
	}
}
