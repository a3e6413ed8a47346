package com.garlemex.sdk.player;

/**
 * Thrown when another client of the same user plays, so this one must stop.
 */
public class StreamLimitationException extends Exception {
}
