package com.garlemex.sdk.player;

import com.garlemex.sdk.player.event.OnBufferErrorListener;
import com.garlemex.sdk.player.event.OnBufferProgressListener;
import com.garlemex.sdk.player.event.OnBufferStateChangeListener;
import com.garlemex.sdk.player.event.OnPlayerErrorListener;
import com.garlemex.sdk.player.event.OnPlayerProgressListener;
import com.garlemex.sdk.player.event.OnPlayerStateChangeListener;
import com.garlemex.sdk.player.event.PlayerState;

/**
 * Plays a track given by its stream token, buffering it while it plays. Errors are reported to the
 * error listeners, not thrown.
 */
public interface Player {

	/**
	 * Resolves the stream token and starts buffering; the player becomes READY.
	 * 
	 * @param startPosition the start position
	 * @param streamToken the stream token of the track
	 */
	void init(long startPosition, String streamToken);

	void play();

	void pause();

	/**
	 * @param position the position in ms
	 */
	void seek(long position);

	void stop();

	/** Releases the player, which must be stopped. */
	void release();

	PlayerState getPlayerState();

	/** @return the position in ms */
	long getPosition();

	/** @return the duration of the track in ms */
	long getTrackDuration();

	boolean isAllowedToSeek();

	/**
	 * @param interval the interval between progress events, in ms
	 */
	void setPlayerProgressInterval(long interval);

	void addOnBufferErrorListener(OnBufferErrorListener listener);

	void addOnBufferProgressListener(OnBufferProgressListener listener);

	void addOnBufferStateChangeListener(OnBufferStateChangeListener listener);

	void addOnPlayerErrorListener(OnPlayerErrorListener listener);

	void addOnPlayerProgressListener(OnPlayerProgressListener listener);

	void addOnPlayerStateChangeListener(OnPlayerStateChangeListener listener);

	void removeOnBufferErrorListener(OnBufferErrorListener listener);

	void removeOnBufferProgressListener(OnBufferProgressListener listener);

	void removeOnBufferStateChangeListener(OnBufferStateChangeListener listener);

	void removeOnPlayerErrorListener(OnPlayerErrorListener listener);

	void removeOnPlayerProgressListener(OnPlayerProgressListener listener);

	void removeOnPlayerStateChangeListener(OnPlayerStateChangeListener listener);
}
