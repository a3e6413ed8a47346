package com.garlemex.sdk.player.networkcheck;

/**
 * Base network checker that contains the listening methods.
 */
public abstract class AbstractNetworkChecker implements NetworkChecker {

  /**
   * Starts as available, so a first report of true is not forwarded. Only actual changes reach the
   * listener.
   */
  private boolean a = true;

  private NetworkStateListener b;

  /**
   * Indicate the new network state.
   * 
   * @param networkAvailable the network state.
   */
  protected final void a(boolean networkAvailable) {
    if (this.a != networkAvailable) {
      this.a = networkAvailable;
      if (this.b != null) {
        this.b.networkStateChanged(this.a);
      }
    }
  }

  @Override
  public boolean isNetworkAvailable() {
    return this.a;
  }

  @Override
  public void setNetworkStateListener(NetworkStateListener listener) {
    this.b = listener;
  }
}
