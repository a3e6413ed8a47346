package com.garlemex.sdk.player.impl;

import com.garlemex.sdk.player.Player;
import com.garlemex.sdk.player.event.BufferState;
import com.garlemex.sdk.player.event.OnBufferErrorListener;
import com.garlemex.sdk.player.event.OnBufferProgressListener;
import com.garlemex.sdk.player.event.OnBufferStateChangeListener;
import com.garlemex.sdk.player.event.OnPlayerErrorListener;
import com.garlemex.sdk.player.event.OnPlayerProgressListener;
import com.garlemex.sdk.player.event.OnPlayerStateChangeListener;
import com.garlemex.sdk.player.event.PlayerState;

import java.util.ArrayList;
import java.util.List;

/**
 * Simple of implementation of {@link Player} interface.
 * 
 * Defining listener container so {@link Player} methods can be implemented.
 * 
 */
public abstract class BasePlayer implements Player {

	/** The player progress listeners. */
	private List<OnPlayerProgressListener> playerProgressListeners = new ArrayList<OnPlayerProgressListener>();

	/** The player state listeners */
	private List<OnPlayerStateChangeListener> playerStateListeners = new ArrayList<OnPlayerStateChangeListener>();

	private List<OnPlayerErrorListener> playerErrorListeners = new ArrayList<OnPlayerErrorListener>();

	/** The buffer progress listeners. */
	private List<OnBufferProgressListener> bufferProgressListeners = new ArrayList<OnBufferProgressListener>();

	/** The buffer state listeners */
	private List<OnBufferStateChangeListener> bufferStateListeners = new ArrayList<OnBufferStateChangeListener>();

	private List<OnBufferErrorListener> bufferErrorListeners = new ArrayList<OnBufferErrorListener>();

	protected final void notifyBufferProgress(double progress) {
		for (OnBufferProgressListener listener : bufferProgressListeners) {
			listener.onBufferProgress(progress);
		}
	}

	protected final void notifyPlayerProgress(long position) {
		for (OnPlayerProgressListener listener : playerProgressListeners) {
			listener.onPlayerProgress(position);
		}
	}

	/**
	 * Method used to broadcast the buffer state changes to external listeners
	 * 
	 * @param bufferState new state of the buffer
	 * @param progress the progress at which this occurs
	 */
	protected final void notifyBufferStateChange(final BufferState bufferState, double progress) {
		for (final OnBufferStateChangeListener listener : bufferStateListeners) {
			listener.onBufferStateChange(bufferState, progress);
		}
	}

	/**
	 * Method used to broadcast the player state changes to external listeners
	 * 
	 * @param playerState new state of the player
	 * @param position the position at which this occurs
	 */
	protected final void notifyPlayerStateChange(final PlayerState playerState, long position) {
		for (final OnPlayerStateChangeListener listener : playerStateListeners) {
			listener.onPlayerStateChange(playerState, position);
		}
	}

	/**
	 * Method used to broadcast a buffer error to external listeners
	 * 
	 * @param e the error
	 * @param progress the progress at which this occurs
	 */
	protected final void notifyBufferError(final Exception e, double progress) {
		for (final OnBufferErrorListener listener : bufferErrorListeners) {
			listener.onBufferError(e, progress);
		}
	}

	/**
	 * Method used to broadcast a player error to external listeners
	 * 
	 * @param e the error
	 * @param position the position at which this occurs
	 */
	protected final void notifyPlayerError(final Exception e, long position) {
		for (final OnPlayerErrorListener listener : playerErrorListeners) {
			listener.onPlayerError(e, position);
		}
	}

	/** @see com.garlemex.sdk.player.Player#addOnBufferErrorListener(OnBufferErrorListener) */
	@Override
	public void addOnBufferErrorListener(final OnBufferErrorListener errorListener) {
		bufferErrorListeners.add(errorListener);
	}

	/**
	 * @see Player#addOnBufferProgressListener(OnBufferProgressListener)
	 */
	@Override
	public void addOnBufferProgressListener(final OnBufferProgressListener listener) {
		bufferProgressListeners.add(listener);
	}

	/** @see com.garlemex.sdk.player.Player#addOnBufferStateChangeListener(OnBufferStateChangeListener) */
	@Override
	public void addOnBufferStateChangeListener(final OnBufferStateChangeListener listener) {
		bufferStateListeners.add(listener);
	}

	/** @see com.garlemex.sdk.player.Player#addOnPlayerErrorListener(OnPlayerErrorListener) */
	@Override
	public void addOnPlayerErrorListener(final OnPlayerErrorListener errorListener) {
		playerErrorListeners.add(errorListener);
	}

	/**
	 * @see Player#addOnPlayerProgressListener(OnPlayerProgressListener)
	 */
	@Override
	public void addOnPlayerProgressListener(final OnPlayerProgressListener listener) {
		playerProgressListeners.add(listener);
	}

	/** @see com.garlemex.sdk.player.Player#addOnPlayerStateChangeListener(OnPlayerStateChangeListener) */
	@Override
	public void addOnPlayerStateChangeListener(final OnPlayerStateChangeListener listener) {
		this.playerStateListeners.add(listener);
	}

	/** @see com.garlemex.sdk.player.Player#removeOnBufferErrorListener(OnBufferErrorListener) */
	@Override
	public void removeOnBufferErrorListener(final OnBufferErrorListener errorListener) {
		bufferErrorListeners.remove(errorListener);
	}

	/**
	 * @see Player#removeOnBufferProgressListener(OnBufferProgressListener)
	 */
	@Override
	public void removeOnBufferProgressListener(final OnBufferProgressListener listener) {
		bufferProgressListeners.remove(listener);
	}

	/** @see com.garlemex.sdk.player.Player#removeOnBufferStateChangeListener(OnBufferStateChangeListener) */
	@Override
	public void removeOnBufferStateChangeListener(final OnBufferStateChangeListener listener) {
		bufferStateListeners.remove(listener);
	}

	/** @see com.garlemex.sdk.player.Player#removeOnPlayerErrorListener(OnPlayerErrorListener) */
	@Override
	public void removeOnPlayerErrorListener(final OnPlayerErrorListener errorListener) {
		playerErrorListeners.remove(errorListener);
	}

	/**
	 * @see Player#removeOnPlayerProgressListener(OnPlayerProgressListener)
	 */
	@Override
	public void removeOnPlayerProgressListener(final OnPlayerProgressListener listener) {
		playerProgressListeners.remove(listener);
	}

	/** @see com.garlemex.sdk.player.Player#removeOnPlayerStateChangeListener(OnPlayerStateChangeListener) */
	@Override
	public void removeOnPlayerStateChangeListener(final OnPlayerStateChangeListener listener) {
		this.playerStateListeners.remove(listener);
	}
}
