package com.garlemex.sdk.live.impl;

import com.garlemex.sdk.live.event.LiveEventListener;

/**
 *
 * Defines receiving methods of the live service.
 *
 */
public interface LiveReceiverApi {

  /**
   * Starts receiving and sends the received events to the listener.
   * @param listener listener for live events.
   */
  public void addListener(LiveEventListener listener);

  /**
   * Stops the operation.
   */
  public void shutdown();
}
