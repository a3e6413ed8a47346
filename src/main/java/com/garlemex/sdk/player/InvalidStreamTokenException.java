package com.garlemex.sdk.player;

/**
 * Thrown when the stream token can't be resolved.
 */
public class InvalidStreamTokenException extends Exception {

	public InvalidStreamTokenException() {
		super();
	}

	public InvalidStreamTokenException(String message) {
		super(message);
	}
}
