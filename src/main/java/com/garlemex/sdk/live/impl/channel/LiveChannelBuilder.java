package com.garlemex.sdk.live.impl.channel;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Prepares the requests to the live server. The client id it puts in every request tells
 *     this client from the other clients of the same token.
 *
 */
public final class LiveChannelBuilder {

  private String client = UUID.randomUUID().toString();

  /**
   * @param format the format the events are answered in.
   * @param timeout time (in milliseconds) the server may hold the request.
   * @return the request content.
   * @throws JSONException can be thrown by internal JSON
   */
  public String buildRequest(String format, long timeout) throws JSONException {
    return request(format, timeout).toString();
  }

  /**
   * @param format the format the events are answered in.
   * @param timeout time (in milliseconds) the server may hold the request.
   * @param message the message to send to the other clients.
   * @return the request content.
   * @throws JSONException can be thrown by internal JSON
   */
  public String buildMessage(String format, long timeout, String message) throws JSONException {
    return request(format, timeout).put("message", message).toString();
  }

  private JSONObject request(String format, long timeout) throws JSONException {
    return new JSONObject().put("format", format).put("timeout", timeout).put("client", client);
  }
}
