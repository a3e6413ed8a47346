package com.garlemex.sdk.player.impl;

import com.garlemex.sdk.player.InvalidStreamTokenException;
import com.garlemex.sdk.player.NotAllowedToPlayThatSongException;
import com.garlemex.sdk.player.StreamTokenAlreadyDecodedException;

/**
 * Defines an object capable of resolving stream url.
 * 
 */
public interface TrackStreamResolver {

	/**
	 * Enum defining the mode that was used to fetch the URL
	 */
	public enum StreamMode {
		MOD(0), RADIO(1);

		private int value;

		private StreamMode(final int i) {
			this.value = i;
		}

		public final int getValue() {
			return this.value;
		}
	}

	/**
	 * Ask to resolve the stream token to an actual URL
	 * 
	 * @param streamToken 
	 * 			the stream token of the track
	 * @param token the token retrieved from the SDK
	 * @param playerId the id of the player that asks
	 * @throws StreamTokenAlreadyDecodedException the stream token already decoded exception
	 * @throws InvalidStreamTokenException the invalid stream token exception
	 * @throws NotAllowedToPlayThatSongException the not allowed to play that song exception
	 */
	void decodeStreamToken(String streamToken, String token, int playerId) throws StreamTokenAlreadyDecodedException, InvalidStreamTokenException, NotAllowedToPlayThatSongException;

	/**
	 * Getter for the stream mode
	 * 
	 * @param playerId ID of the player that resolved the URL
	 * @return the mode of streaming
	 */
	StreamMode getStreamMode(int playerId);

	/**
	 * The stream url
	 * 
	 * @param playerId 
	 * 			ID of the player that resolved the token
	 * @return the url to stream
	 */
	String getUrl(int playerId);
	
	/**
	 * Indicates wheither the URL fetched is a full track url or a full preview URL
	 * 
	 * @param playerId 
	 * 			ID of the player that resolved the token
	 * @return true if the fetched URL is a preview url. False if it s a full track
	 */
	boolean isPreviewUrl(int playerId);
}
