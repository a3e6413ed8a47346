package com.garlemex.sdk.player.impl;

import com.garlemex.sdk.player.event.BufferState;
import com.garlemex.sdk.player.event.OnBufferErrorListener;
import com.garlemex.sdk.player.event.OnBufferProgressListener;
import com.garlemex.sdk.player.event.OnBufferStateChangeListener;

/**
 * Abstract class that can be extended by Buffer implementations that wish to use the event notification methods
 *
 */
public abstract class AbstractBufferManager implements BufferManager {

	/**
	 * Listeners start unset. Setting null detaches one, which PlayerImpl does before replacing a
	 * manager.
	 */
	private OnBufferProgressListener progressListener = null;
	private OnBufferStateChangeListener stateListener = null;
	private OnBufferErrorListener errorListener = null;

	/**
	 * Trigger current progress
	 * @param currentProgress
	 */
	protected final void notifyProgress(double currentProgress) {
		// Without a listener the event is dropped silently. The same holds for the other notify
		// methods.
		if(progressListener != null) {
			progressListener.onBufferProgress(currentProgress);
		}
	}

	/**
	 * Trigger current state change
	 * @param bufferState
	 * @param currentProgress
	 */
	protected final void notifyState(BufferState bufferState, double currentProgress) {
		if(stateListener != null) {
			stateListener.onBufferStateChange(bufferState, currentProgress);
		}
	}

	/**
	 * Trigger error
	 * @param error
	 * @param currentProgress
	 */
	protected final void notifyError(final Exception error, final double currentProgress) {
		if(errorListener != null) {
			errorListener.onBufferError(error, currentProgress);
		}
	}

	/* (non-Javadoc)
	 * @see com.garlemex.sdk.player.impl.BufferManager#setOnBufferErrorListener(com.garlemex.sdk.player.event.OnBufferErrorListener)
	 */
	@Override
	public void setOnBufferErrorListener(OnBufferErrorListener listener) {
		// Only one listener is kept per event type; setting another replaces it.
		this.errorListener = listener;
	}

	/* (non-Javadoc)
	 * @see com.garlemex.sdk.player.impl.BufferManager#setOnBufferProgressListener(com.garlemex.sdk.player.event.OnBufferProgressListener)
	 */
	@Override
	public void setOnBufferProgressListener(OnBufferProgressListener listener) {
		this.progressListener = listener;
	}

	/* (non-Javadoc)
	 * @see com.garlemex.sdk.player.impl.BufferManager#setOnBufferStateChangeListener(com.garlemex.sdk.player.event.OnBufferStateChangeListener)
	 */
	@Override
	public void setOnBufferStateChangeListener(OnBufferStateChangeListener listener) {
		this.stateListener = listener;
	}
}
