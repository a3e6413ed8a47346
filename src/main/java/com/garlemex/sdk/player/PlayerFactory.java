package com.garlemex.sdk.player;

/**
 * Creates players.
 */
public interface PlayerFactory {

	/**
	 * @return a new player
	 * @throws TooManyPlayersExceptions if no more player can be created
	 */
	Player createPlayer() throws TooManyPlayersExceptions;
}
