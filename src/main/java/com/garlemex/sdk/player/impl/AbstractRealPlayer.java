/*
 * Keeps one optional listener for a low level player and lets subclasses pass errors and playback
 * positions to it; setting a new listener replaces the old one, and nothing is sent while none is
 * set.
 */
package com.garlemex.sdk.player.impl;

import com.garlemex.sdk.player.event.RealPlayerListener;

/**
 * Helper implementation of the {RealPlayer} interface
 * 
 */
public abstract class AbstractRealPlayer implements RealPlayer {

	private RealPlayerListener listener = null;

	/*
	 * (non-Javadoc)
	 * @see com.garlemex.sdk.player.impl.RealPlayer#setRealPlayerListener(com.garlemex.sdk.player.event.RealPlayerListener)
	 */
	@Override
	public void setRealPlayerListener(final RealPlayerListener playerListener) {
		this.listener = playerListener;
	}

	protected final void notifyError(final Exception exception) {
		if (this.listener != null) {
			// Errors are always reported with 0 as the second argument.
			this.listener.onRealPlayerError(exception, 0);
		}
	}

	protected final void notifyProgress(final long trackPosition) {
		if (this.listener != null) {
			this.listener.onRealPlayerProgressUpdate(trackPosition);
		}
	}

}
