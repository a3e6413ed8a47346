package com.garlemex.sdk.live.impl.channel;

import com.garlemex.sdk.live.event.LiveEvent;
import com.garlemex.sdk.live.event.LiveException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Converts a response line of the live server into live events.
 *
 */
public final class LiveResponseReader {

  /** The format of the responses this reader reads. */
  public static final String FORMAT = "json";

  /**
   * @return the format of the responses this reader reads.
   */
  public String getFormat() {
    return FORMAT;
  }

  /**
   * @param line a response line: {"events":[{"message":..,"current_time":..,"message_time":..}]}
   *     or {"error":..}.
   * @return the events of the line.
   * @throws JSONException if the line can't be parsed.
   * @throws LiveException if the server answered an error.
   */
  public LiveEvent[] readEvents(String line) throws JSONException, LiveException {
    JSONObject response = new JSONObject(line);
    if (response.has("error")) {
      throw new LiveException(LiveException.ErrorType.UNKNOWN_ERROR, response.getString("error"));
    }
    JSONArray events = response.getJSONArray("events");
    LiveEvent[] result = new LiveEvent[events.length()];
    for (int i = 0; i < result.length; i++) {
      JSONObject event = events.getJSONObject(i);
      result[i] = new LiveEvent(event.getString("message"), event.getLong("current_time"),
          event.getLong("message_time"));
    }
    return result;
  }
}
