package com.garlemex.sdk.player.impl;

/**
 * Thrown when the header of a track can't be made.
 */
public class HeaderCreationException extends Exception {

	public HeaderCreationException(Throwable cause) {
		super(cause);
	}
}
