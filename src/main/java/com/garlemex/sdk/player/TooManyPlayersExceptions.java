package com.garlemex.sdk.player;

/**
 * Thrown when no more player can be created.
 */
public class TooManyPlayersExceptions extends Exception {
}
