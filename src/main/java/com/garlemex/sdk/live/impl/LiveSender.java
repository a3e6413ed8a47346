package com.garlemex.sdk.live.impl;

/**
 *
 * Defines sending methods of the live service.
 *
 */
public interface LiveSender {

  /**
   * Starts the operation.
   */
  public void start();

  /**
   * Stops the operation.
   */
  public void shutdown();

  /**
   * Sends a message through the service. The content of the message should be
   *     recognised by other client as recipient.
   * @param message the message to be sent using Live service
   */
  public void send(String message);
}
