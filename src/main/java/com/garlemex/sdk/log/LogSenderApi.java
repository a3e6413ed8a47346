package com.garlemex.sdk.log;

/**
 *
 * Definition of the API provided to a live service client.
 * Allows sending messages to other client through the service.
 *
 */
public interface LogSenderApi {

  /**
   * Starts the operation.
   */
  public void start();

  /**
   * Stops the operation.
   */
  public void shutdown();

  /**
   * Adds a record to the queue. Record will be
   *     sent when connection to internet is available.
   * @param logRecord log to send to the server.
   */
  public void addRecord(LogRecord logRecord);


}
