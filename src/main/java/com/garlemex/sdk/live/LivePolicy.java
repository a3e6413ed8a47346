package com.garlemex.sdk.live;

import com.garlemex.sdk.live.event.LivePolicyListener;

/**
 * The interface for Live Policy (to manage streaming decided by listeners and Server).
 * It provides listener for server requests and reports the tracks the user plays.
 *
 */
public interface LivePolicy {

  /**
   * Starts the operation.
   */
  public void start2();

  /**
   * Stops the operation.
   */
  public void stop();


  /**
   *  Adds the Listener/Callback to Live Policy.
   * @param listener listener for live policy events.  */
  public void addListener(LivePolicyListener listener);

  /**
   *  Report a Track that is being played by calling the right API server.
   * @param songId the song Id
   */
  public void reportPlay(final long songId);

}
