package com.garlemex.sdk.player.impl;

/**
 * Creates the header written before a track's data in the buffer.
 */
public interface AuthHeaderProvider {

	/**
	 * @param trackId the id of the track
	 * @param userIdentifier the identifier the header is keyed with
	 * @return the header
	 * @throws HeaderCreationException if the header can't be made
	 */
	byte[] createHeader(long trackId, String userIdentifier) throws HeaderCreationException;
}
