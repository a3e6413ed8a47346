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
	 * @param currentTrackId 
	 * 			ID of the track associated with the token
	 * @param token the token retrieved from the SDK
	 * @param timestamp the timestamp retrieved from the SDK
	 * @throws StreamTokenAlreadyDecodedException the stream token already decoded exception
	 * @throws InvalidStreamTokenException the invalid stream token exception
	 * @throws NotAllowedToPlayThatSongException the not allowed to play that song exception
	 */
	void decodeStreamToken(String currentTrackId, String token, int timestamp) throws StreamTokenAlreadyDecodedException, InvalidStreamTokenException, NotAllowedToPlayThatSongException;

	/**
	 * Getter for the stream mode
	 * 
	 * @param trackId ID of the track associated with the URL
	 * @return the mode of streaming
	 */
	StreamMode getStreamMode(int trackId);

	/**
	 * The stream url
	 * 
	 * @param trackId 
	 * 			ID of the track associated with the token
	 * @return the url to stream
	 */
	String getUrl(int trackId);
	
	/**
	 * Indicates wheither the URL fetched is a full track url or a full preview URL
	 * 
	 * @param trackId 
	 * 			ID of the track associated with the token
	 * @return true if the fetched URL is a preview url. False if it s a full track
	 */
	boolean isPreviewUrl(int trackId);
}
