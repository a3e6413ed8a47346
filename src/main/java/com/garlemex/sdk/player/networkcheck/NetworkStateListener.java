package com.garlemex.sdk.player.networkcheck;

/**
 * Told when the network becomes available or unavailable.
 */
public interface NetworkStateListener {

  void networkStateChanged(boolean networkAvailable);
}
