package com.garlemex.sdk.live.impl;

import com.garlemex.sdk.live.impl.channel.LiveChannelBuilder;
import com.garlemex.sdk.live.impl.channel.LiveResponseReader;

import java.io.IOException;
import java.util.LinkedList;
import java.util.Queue;

import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;

/**
 * Implements sending methods of the live service: a thread that posts the queued messages,
 *     and a keep alive request when no message was sent for a while.
 *
 */
public final class LiveSenderThread extends Thread implements LiveSender {

  private HttpClient httpClient;
  private LiveChannelBuilder channelBuilder;
  private String url;
  private long keepalive;
  private Queue<String> messages = new LinkedList<String>();
  private volatile boolean stopped = false;

  /**
   * Constructor.
   * @param httpClient HTTP client connection to the live server.
   * @param channelBuilder builds the requests.
   * @param url Url where the messages are posted.
   * @param keepalive Period (in milliseconds) without message after which a keep alive is sent.
   * @param index number of the live manager, names the thread.
   */
  public LiveSenderThread(HttpClient httpClient, LiveChannelBuilder channelBuilder, String url,
      long keepalive, int index) {
    super("LST:" + index);
    this.httpClient = httpClient;
    this.channelBuilder = channelBuilder;
    this.url = url;
    this.keepalive = keepalive;
  }

  @Override
  public void send(String message) {
    synchronized (messages) {
      messages.add(message);
      messages.notifyAll();
    }
  }

  @Override
  public void shutdown() {
    stopped = true;
    synchronized (messages) {
      messages.notifyAll();
    }
  }

  @Override
  public void run() {
    while (!stopped) {
      String message;
      synchronized (messages) {
        if (messages.isEmpty()) {
          try {
            messages.wait(keepalive);
          } catch (InterruptedException e) {
          }
        }
        message = messages.poll();
      }
      if (stopped) {
        return;
      }
      try {
        // Without a message, the request only keeps the channel alive.
        String format = LiveResponseReader.FORMAT;
        HttpPost request = new HttpPost(url);
        request.setHeader("Content-Type", "application/x-www-form-urlencoded; charset=UTF8");
        request.setEntity(new StringEntity(message == null
            ? channelBuilder.buildRequest(format, keepalive)
            : channelBuilder.buildMessage(format, keepalive, message), "UTF-8"));
        EntityUtils.consume(httpClient.execute(request).getEntity());
      } catch (IOException e) {
      } catch (JSONException e) {
      } catch (IllegalStateException e) {
      }
    }
  }
}
