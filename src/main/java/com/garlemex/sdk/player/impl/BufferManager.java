package com.garlemex.sdk.player.impl;

import com.garlemex.sdk.player.event.BufferState;
import com.garlemex.sdk.player.event.OnBufferErrorListener;
import com.garlemex.sdk.player.event.OnBufferProgressListener;
import com.garlemex.sdk.player.event.OnBufferStateChangeListener;

/**
 * Downloads a track into the buffer file and reports its progress.
 */
public interface BufferManager {

	void startBuffering();

	void stopBuffering();

	BufferState getBufferState();

	/** @return the length of the buffered track, header included */
	long getTrackLength();

	/**
	 * @param progressStep the progress, in percent, between two progress events
	 */
	void setBufferProgressInterval(double progressStep);

	void setOnBufferErrorListener(OnBufferErrorListener listener);

	void setOnBufferProgressListener(OnBufferProgressListener listener);

	void setOnBufferStateChangeListener(OnBufferStateChangeListener listener);
}
