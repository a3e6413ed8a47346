package com.garlemex.sdk.log;

import android.os.Bundle;

import com.garlemex.sdk.ByteEncoder;
import com.garlemex.sdk.DeezerConnect;
import com.garlemex.sdk.DeezerError;
import com.garlemex.sdk.DeezerRequest;
import com.garlemex.sdk.OAuthException;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.LinkedList;
import java.util.Queue;

/**
 * Implementation of listen duration send API. Work as a daemon thread Runnable
 *  The sender can be started and stopped.
 *
 */
public final class LogSender extends Thread implements LogSenderApi {

  private DeezerConnect deezerConnect = null;
  private Queue<LogRecord> logQueue = new LinkedList<LogRecord>();
  /**
   * Nb of failed tries in a row to send the first log,
   * e.g. when an IOException is thrown by the connection
  **/
  private int failureCount = 0;
  private boolean stopped = false;

  /** Sleep time (in milliseconds) between resend of logs when fail retries are done.  */
  private static final int SLEEP_TIME = 20000;
  /** Failed tries in a row after which each resend first waits SLEEP_TIME. */
  private static final int FAILURES_BEFORE_WAIT = 3;

  /**
   * Constructor for a LogSender.
   * @param deezerConnect Connection used user's info are required to resend logs.
   */
  public LogSender(DeezerConnect deezerConnect) {
    if (deezerConnect == null) {
      throw new IllegalArgumentException("LogSender doesn't support null deezerConnect.");
    }
    this.deezerConnect = deezerConnect;
  }


  /**
   * Sends a log record to the server.
   * @param record LogRecord having data to send.
   * @return The server response, or null if the log could not be sent.
   */
  private String sendLog(LogRecord record) {

    String response = null;
    Bundle params = new Bundle();
    params.putString("track", encodeRecord(record));
    params.putString("app_id", deezerConnect.getAppId());
    DeezerRequest request = new DeezerRequest("log/listen" , params);
    try {
      response = deezerConnect.requestSync(request);
    } catch (MalformedURLException e) {
    } catch (OAuthException e) {
    } catch (IOException e) {
    } catch (DeezerError e) {
    }
    return response;
  }

  /**
   * Encodes record data.
   * @param record LogRecord containing the log to encode.
   * @return Encoded data as String.
   */
  private String encodeRecord(LogRecord record) {
    long songId = record.getSongId();
    int mode = record.getMode().getValue();
    int preview = 0;
    if (record.isPreview()) {
      preview = 1;
    }
    String data = songId + "|" + mode + "|" + preview;

    // XOR data with token
    String token = deezerConnect.getAccessToken();
    if (token == null) {
      token = deezerConnect.getRadioToken();
    }

    int length = Math.min(token.length(), data.length());
    byte[] buffer = new byte[length];
    for (int i = 0 ; i < length; i++) {
      buffer[i] = (byte) (token.charAt(i) ^ data.charAt(i));
    }
    return ByteEncoder.encode(buffer);

  }


  @Override
  public void shutdown() {
    synchronized (logQueue) {
      logQueue.clear();
    }
    stopped = true;
    synchronized (logQueue) {
      logQueue.notifyAll();
    }
  }


  @Override
  public void addRecord(LogRecord logRecord) {

    synchronized (logQueue) {
      logQueue.add(logRecord);
      logQueue.notifyAll();
    }
  }


  /*
   * (non-Javadoc)
   * @see java.lang.Thread#run()
   */
  @Override
  public void run() {

    while (!stopped) {
      LogRecord record = null;
      synchronized (logQueue) {
        while (logQueue.isEmpty()) {
          try {
            logQueue.wait();
            if (stopped) {
              return;
            }
          } catch (InterruptedException e) {
          }
        }
        record = logQueue.peek();
      }
      if (!stopped) {
        if (sendLog(record) == null) {
          // Not sent: the record stays first in the queue, to be sent again
          failureCount++;
        } else {
          failureCount = 0;

          // Remove the sent message
          synchronized (logQueue) {
            logQueue.poll();
          }
        }

        // Wait between repeated log send tentative
        if (failureCount >= FAILURES_BEFORE_WAIT) {
          try {
            Thread.sleep(SLEEP_TIME);
          } catch (InterruptedException e) {
          }
        }
      }
    }
  }

}
