package com.garlemex.sdk.player.networkcheck;

import android.content.Context;

/**
 * Watches the network and tells its listener when it becomes available or not.
 */
public interface NetworkChecker {

  boolean isNetworkAvailable();

  void setNetworkStateListener(NetworkStateListener listener);

  /**
   * Checks the network state again, e.g. after a connectivity broadcast.
   *
   * @param context the context the broadcast came with.
   */
  void checkNetworkState(Context context);
}
