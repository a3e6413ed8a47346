package com.garlemex.sdk.player.impl.state;

import com.garlemex.sdk.player.event.PlayerState;

/**
 * A state of the player: the transitions asked from it, each named by its target state.
 */
public interface PlayerStateHandler {

	void initialize(long start, String entityId);

	/** Runs when the player enters this state. */
	void prepare();

	void stop2();

	void play2();

	void complete();

	void pause2();

	void resume();

	void waitForData();

	PlayerState getState();

	void release2();
}
