package com.garlemex.sdk.player.impl;

import com.garlemex.sdk.player.event.RealPlayerListener;

/**
 * Low level player that plays the buffered track.
 * 
 */
public interface RealPlayer {

	/** releases the player. */
	void release();

	/** get track duration */
	long getTrackDuration();

	/**
	 * set the listener used to get the callbacks while data are being played.
	 * 
	 * @param listener the listener
	 */
	void setRealPlayerListener(RealPlayerListener listener);

	/**
	 * pauses the stream.
	 */
	void pause();

	/**
	 * seek to the given position.
	 * 
	 * @param msec the position
	 * @throws IndexOutOfBoundsException if the position can't be reached
	 */
	void seek(long msec) throws IndexOutOfBoundsException;

	/** stop the media player. */
	void stop();

	/** start or resume playing. */
	void play();

	/**
	 * set the progress interval at wich listener will be called.
	 * 
	 * @param progressInterval in ms
	 */
	void setPlayerProgressInterval(long progressInterval);

	/**
	 * gets the ID of the player.
	 * 
	 * @return the id of the player
	 */
	int getId();

	void init(long startPosition);

	long getPosition();

	void setTrackLength(long trackLength);
}
