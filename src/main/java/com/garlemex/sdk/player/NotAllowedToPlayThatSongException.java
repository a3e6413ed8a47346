package com.garlemex.sdk.player;

/**
 * Thrown when the song may not be played.
 */
public class NotAllowedToPlayThatSongException extends Exception {

	public NotAllowedToPlayThatSongException() {
		super();
	}

	public NotAllowedToPlayThatSongException(String message) {
		super(message);
	}
}
