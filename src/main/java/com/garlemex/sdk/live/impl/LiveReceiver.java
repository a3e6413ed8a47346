package com.garlemex.sdk.live.impl;

import com.garlemex.sdk.live.event.LiveEvent;
import com.garlemex.sdk.live.event.LiveEventListener;
import com.garlemex.sdk.live.event.LiveException;
import com.garlemex.sdk.live.impl.channel.LiveChannelBuilder;
import com.garlemex.sdk.live.impl.channel.LiveResponseReader;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.SocketTimeoutException;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.StringEntity;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.json.JSONException;

/**
 * Implements receiving methods of the live service.
 *
 */
public final class LiveReceiver extends Thread implements LiveReceiverApi {

    /** Message content that is never dispatched to the listener. */
    private static final String FAIL_TO_RECEIVE = "Les sanglots longs des violons de " +
        "l'automne blessent mon c\u0153ur d'une langueur monotone.";

  /** Time in millisecond before retrying after an error occurred during LiveService use. */
  private static final int TIME_BETWEEN_REPEAT = 25000;

  /**
   * Utility class used to prepare all dialogs with the server.
   */
  private LiveChannelBuilder channelBuilder = null;

  /**
   * Utility class used to convert server response to a LiveEvent according to
   * a predefined message format.
   */
  private LiveResponseReader responseReader = null;

  /**
   * HTTP client connection to the live server.
   */
  private HttpClient httpClient = null;

  /**
   * HTTP client connection request and response channel.
   */
  private HttpUriRequest currentRequest;

  /**
   * Internal variable that avoid infinite waiting when polling the server.
   */
  private long pollTimeout;

  /**
   * Url where the live requests should be sent.
   */
  private String url = null;

  /**
   * Class to reporting live events.
   */
  private LiveEventListener listener = null;

  /**
   * Internal flag forcing the receiver to stop its work.
   */
  private boolean stopped = false;

  /**
   * Internal object used to pause the receiver.
   */
  private Object waitLock = new Object();

  /**
   * Constructor.
   * @param httpClient         HTTP client connection to the live server.
   * @param liveChannelBuilder Utility class used to prepare all dialogs with the server.
   * @param liveResponseReader Utility class used to convert server response to a LiveEvent
   *     according to a predefined message format.
   * @param urlLiveReceive     Url where the live requests should be sent.
   * @param keepaliveDelay     Period between keep alive pings when no event occur.
   * @param index              Index of this instance, used in logging
   */
  public LiveReceiver(HttpClient httpClient, LiveChannelBuilder liveChannelBuilder,
      LiveResponseReader liveResponseReader, String urlLiveReceive, long keepaliveDelay, int index) {
    super("LRR:" + index);
    if (httpClient == null) {
      throw new IllegalArgumentException("LiveManager doesn't support null httpClient.");
    }
    if (liveChannelBuilder == null) {
      throw new IllegalArgumentException("LiveManager doesn't support null liveChannelBuilder.");
    }
    if (liveResponseReader == null) {
      throw new IllegalArgumentException("LiveManager doesn't support null " +
          "liveResponseJSonReader.");
    }
    if (urlLiveReceive == null) {
      throw new IllegalArgumentException("LiveManager doesn't support null urlLiveReceive.");
    }
    this.httpClient = httpClient;
    this.channelBuilder = liveChannelBuilder;
    this.responseReader = liveResponseReader;
    this.url = urlLiveReceive;
    this.pollTimeout = keepaliveDelay;
  }

  /**
   * Pauses the thread.
   * @param time      Time during the receiver thread will be waiting (in millisecond).
   */
  private void pause(long time) {
    if (!stopped) {
      synchronized (waitLock) {
        try {
          waitLock.wait(time);
        } catch (InterruptedException e) {
        }
      }
    }
  }

  /**
   * Dispatch live events to client listener.
   * @param events the Array of events to dispatch
   */
  private void dispatchEvents(LiveEvent[] events) {
    if (null == events) {
      return;
    }
    for (LiveEvent event : events) {
      if (!stopped && !LiveReceiver.FAIL_TO_RECEIVE.equals(event.getMessage())) {
        listener.onEvent(event);
      }
    }
  }
  /**
   * Reads the server response and converts it to live events.
   *
   * @param response the server response
   * @throws JSONException can be thrown by internal JSON
   * @throws IOException can be thrown by input/output actions
   * @throws LiveException if an issue occurred with the Live.
   * @return the received live events
   */

  private LiveEvent[] parseResponse(HttpResponse response) throws JSONException,
      IOException, LiveException {
    // Response
    BufferedReader br = null;
    String line;
      try {
        if ((response != null) && (response.getStatusLine().getStatusCode() == 200)) {

          br = new BufferedReader(
            new InputStreamReader(
                  response.getEntity().getContent()
              , "ISO-8859-1"), 1000);
          line = br.readLine();

          // Convert events to a readable structure
          return responseReader.readEvents(line);
        }
        return new LiveEvent[]{};
      } finally {
        synchronized (this) {
          currentRequest = null;
        }
        try {
          if (br != null) {
            br.close();
          }
        } catch (Exception err) {
            // we don't want to throw an exception here, we don't know if the
            // buffered reader has been properly initialized or not
        }
      }
  }
  /**
   * This method simply perform a POST on a poll url with the pattern
   * [url]/recv/[accessToken].
   * @throws JSONException can be thrown by internal JSON
   * @throws IOException can be thrown by input/output actions
   * @throws ClientProtocolException can be thrown by internal HTTP Protocol
   * @throws LiveException if an issue occurred with the Live.
   * @return an array of live event
   */
  private LiveEvent[] poll() throws JSONException, ClientProtocolException,
      IOException, LiveException {

    // Build a simple request
    String jsonContent = channelBuilder.buildRequest(
        responseReader.getFormat(), pollTimeout);

    // Execute request and returns response
    return execute(jsonContent);
  }

  /**
   * Execute method simply execute the query request passed as parameter.
   * @param jsonContent Request in Json form.
   * @throws ClientProtocolException can be thrown by internal HTTP Protocol
   * @throws IOException can be thrown by input/output actions
   * @throws JSONException can be thrown by internal JSON
   * @throws LiveException if an issue occurred with the Live.
   * @return the array of event recieved from the server as a response to this request
   */
  private LiveEvent[] execute(String jsonContent)
      throws ClientProtocolException, IOException, JSONException, LiveException {

    HttpPost request = null;
    synchronized (this) {
      request = new HttpPost(this.url);
      request.setHeader("Content-Type", "application/x-www-form-urlencoded; charset=UTF8");
      request.setEntity(
          new StringEntity(jsonContent, "UTF-8")
          );
      request.addHeader("Accept-Encoding", "gzip");

      BasicHttpParams params = new BasicHttpParams();
      HttpConnectionParams.setConnectionTimeout(params, 300000);
      request.setParams(params);
      currentRequest = request;
    }
    // Are we still running? Don't do anything anymore if we are not.
    if (!stopped) {
      return this.parseResponse(httpClient.execute(request));
    } else {
      return new LiveEvent[0];
    }
  }

  /**
   * This method interrupt current connection through httpclient.
   */
  private synchronized void abortRequest() {
    if (currentRequest != null) {
      currentRequest.abort();
      httpClient.getConnectionManager().shutdown();
    }
  }

  @Override
  public void shutdown() {
    stopped = true;
    // Close any open post
    abortRequest();
    synchronized (waitLock) {
      waitLock.notifyAll();
    }
  }

  @Override
  public void addListener(LiveEventListener aListener) {
    if (aListener == null) {
      throw new IllegalArgumentException("The listener can't be null.");
    }
    if (listener != null) {
      throw new IllegalStateException("LiveReceiver had already been started. " +
          "Can't be started again.");
    }
    listener = aListener;
    super.start();
  }

  @Override
  public void start() {
    throw new IllegalStateException("LiveReceiver can't be started that way. " +
        "Use startListeningEvents and pass a listener.");
  }

  /*
   * (non-Javadoc)
   * @see java.lang.Thread#run()
   */
  @Override
  public void run() {

    LiveEvent[] events = null;

    while (! stopped) {
      try {
        if (!stopped) {
          events = poll();
          if (!stopped) {
            dispatchEvents(events);
            // Pause between two polls.
            pause(1000);
          }
        }
      } catch (UnsupportedEncodingException e) {
      } catch (ClientProtocolException e) {
      } catch (SocketTimeoutException e) {
      } catch (IOException e) {
      } catch (LiveException e) {
        if (! stopped) {
          // Let listener know that the channel closed.
          listener.onClose();
          // Messages through the channel were affected. Try again after a while.
          pause(TIME_BETWEEN_REPEAT);
        }
      } catch (IllegalStateException e) {
      } catch (JSONException e) {
      }
    }
  }

}
