package com.garlemex.sdk.player.networkcheck;

/**
 * Base network checker that contains the listening methods.
 */
public abstract class AbstractNetworkChecker implements NetworkChecker {

  /**
   * Starts as available, so a first report of true is not forwarded. Only actual changes reach the
   * listener.
   */
  private boolean networkAvailable = true;

  private NetworkStateListener listener;

  /**
   * Indicate the new network state.
   * 
   * @param networkAvailable the network state.
   */
  protected final void a(boolean networkAvailable) {
    if (this.networkAvailable != networkAvailable) {
      this.networkAvailable = networkAvailable;
      if (this.listener != null) {
        this.listener.networkStateChanged(this.networkAvailable);
      }
    }
  }

  @Override
  public boolean isNetworkAvailable() {
    return this.networkAvailable;
  }

  @Override
  public void setNetworkStateListener(NetworkStateListener listener) {
    this.listener = listener;
  }
}
