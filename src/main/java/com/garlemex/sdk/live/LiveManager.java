package com.garlemex.sdk.live;

import com.garlemex.sdk.live.event.LiveEventListener;
import com.garlemex.sdk.live.event.LiveException;

import java.io.IOException;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;

/**
 * Definition of the API provided to a live service client.
 * Allows sending messages to other client through the service.
 *
 */
public interface LiveManager {

  /**
   * Stops the operation.
   */
  public void stop();

  /**
   * Adds a listener for the live service. This listener will be notified when a
   *     message is received.
   * @param listener listener for live events.
   */
  public void addListener(LiveEventListener listener);

  /**
   * Sends a message through the service. The content of the message should be
   *     recognised by other client as recipient.
   * @param message the Encoded message to send using Live service
   * @throws JSONException can be thrown by internal JSON
   * @throws ClientProtocolException can be thrown by internal HTTP Protocol
   * @throws IOException can be thrown by input/output actions
   * @throws LiveException if an issue occurred with the Live.
   */
  public void sendMessage(String message) throws JSONException, JSONException,
      ClientProtocolException, IOException, LiveException;

}
