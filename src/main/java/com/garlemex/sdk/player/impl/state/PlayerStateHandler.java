package com.garlemex.sdk.player.impl.state;

import com.garlemex.sdk.player.event.PlayerState;

/**
 * A state of the player: the transitions asked from it, each named by its target state.
 */
public interface PlayerStateHandler {

	void initialize(long startPosition, String streamToken);

	/** Runs when the player enters this state. */
	void prepare();

	void stop();

	void play();

	void complete();

	void pause();

	void resume();

	void waitForData();

	PlayerState getState();

	void release();
}
