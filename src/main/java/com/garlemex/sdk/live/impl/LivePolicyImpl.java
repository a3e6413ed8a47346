package com.garlemex.sdk.live.impl;

import com.garlemex.sdk.DeezerConnect;
import com.garlemex.sdk.DeezerError;
import com.garlemex.sdk.DeezerRequest;
import com.garlemex.sdk.OAuthException;
import com.garlemex.sdk.RequestListener;
import com.garlemex.sdk.live.LiveManager;
import com.garlemex.sdk.live.LivePolicy;
import com.garlemex.sdk.live.event.LiveEvent;
import com.garlemex.sdk.live.event.LiveEventListener;
import com.garlemex.sdk.live.event.LiveException;
import com.garlemex.sdk.live.event.LivePolicyListener;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The Class for Live Streaming negotiation policy.
 *
 */
public final class LivePolicyImpl implements LivePolicy {


  /**
   * The listener interface for receiving live events negotiation
   * for the limitation policy.
   * The class that is interested in processing a limitation event
   * implements this interface.
   *
   */
  private final class LiveEventListenerImpl implements LiveEventListener {

    /* (non-Javadoc)
     * @see com.garlemex.sdk.live.event.LiveEventListener#onEvent(com.garlemex.sdk.live.event.LiveEvent)
     */
    @Override
    public void onEvent(LiveEvent event) {
      try {
        // Wait for and userId, to wait for a working connexion to get an id.
        waitForUserId();
        if (isLimitationTriggered(event)) {
            notifyStreamLimitation();
          }
      } catch (JSONException e) {
      } catch (NumberFormatException e) {
      }
    }

    /* (non-Javadoc)
     * @see com.garlemex.sdk.live.event.LiveEventListener#onClose()
     */
    @Override
    public void onClose() {
      notifyAuthError();
    }
  }

  /**
   * This class watch requests success & failure when accessing to User Info.
   *
   */
  private final class MeRequestListener implements RequestListener {


    /**
     * {@inheritDoc}
     */
    @Override
    public void onComplete(String response, Object requestId) {
      JSONObject userData;
      try {
        userData = new JSONObject(response);
        String userId = userData.getString("id");
        LivePolicyImpl.this.userId = Long.parseLong(userId);
        setupLiveManager(deezerConnect.getAccessToken(), LivePolicyImpl.this.userId);

      } catch (NumberFormatException e) {
        notifyAuthError();

      } catch (JSONException e) {
        notifyAuthError();
      }
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public void onIOException(IOException e, Object requestId) {
      notifyAuthError();
      stop();
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public void onMalformedURLException(MalformedURLException e, Object requestId) {

      notifyAuthError();
      stop();
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public void onDeezerError(DeezerError error, Object requestId) {
      notifyAuthError();
      stop();
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public void onOAuthException(OAuthException e, Object requestId) {
      notifyAuthError();
      stop();
    }
  }

  private static final int UNIQ_ID_COUNT = 5;
  private final long [] recentUniqIds = new long[UNIQ_ID_COUNT];
  private int recentIndex = 0;
  private LiveManager liveManager = null;
  private DeezerConnect deezerConnect;
  private LiveManagerFactory liveManagerFactory = null;
  private long userId = -1;
  private boolean userIdFailed = false;
  private Object lock = new Object();
  private List<LivePolicyListener> listeners = new CopyOnWriteArrayList<LivePolicyListener> ();

  /**
   * Constructor for the live negotiation policy.
   * @param liveManagerFactory the factory creating the live manager.
   * @param connect the deezer connection object.
   */
  public LivePolicyImpl(LiveManagerFactory liveManagerFactory, DeezerConnect connect) {
    this.liveManagerFactory = liveManagerFactory;
    deezerConnect = connect;
    DeezerRequest request = new DeezerRequest("/user/me");
    connect.requestAsync(request, new MeRequestListener());
  }


  private boolean containsRecentId(long uniqId) {
    boolean found = false;
    int i = 0;
    /* Check if message was created by current user */
    for (i = 0; i < UNIQ_ID_COUNT && !found; i++) {
      if (uniqId == recentUniqIds[i]) {
        found = true;
      }
    }

    // Return the result
    return found;
  }


  /**
   *  wait for userId, because needed to send limitation polity message
   *  @return false if the user id won't come, the user info request having failed
   */
  private boolean waitForUserId() {
    synchronized (lock) {
      while (userId == -1 && !userIdFailed) {
        try {
          lock.wait();
        } catch (InterruptedException e) {
        }
      }
      return userId != -1;
    }
  }

  /* (non-Javadoc)
   * @see com.garlemex.sdk.live.LivePolicy#start2()
   */
  @Override
  public void start2() {

    LivePolicyImpl policy = this;
    new Thread() {
      public void run() {
        // wait for userId, because needed to send limitation polity message
        if (!policy.waitForUserId()) {
          return;
        }
        try {
          // Short delay before listening to live events
          Thread.sleep(200);
        } catch (InterruptedException e) {
        }
        policy.liveManager.addListener(policy.new LiveEventListenerImpl());

      };
    }.start();

  }

  /* (non-Javadoc)
   * @see com.garlemex.sdk.live.LivePolicy#stop()
   */
  @Override
  public void stop() {
    if (liveManager != null) {
      liveManager.stop();
    }
  }


  /**
   * This method is charge to send a message to the live server with all information like USER_ID ...
   * @param songId the song Id
   */
  @Override
  public void reportPlay(final long songId) {

    LivePolicyImpl policy = this;
    new Thread() {
      public void run() {
        try {

          if (!policy.waitForUserId()) {
            return;
          }

          // Generate a unique id for the message
          long msgId;
          synchronized (policy.recentUniqIds) {
            // Save the id of this message. Used when a limitation event occurs, to avoid
            // doing anything with the message we just sent to ourselves.
            policy.recentUniqIds[policy.recentIndex] = System.currentTimeMillis();
            msgId = policy.recentUniqIds[policy.recentIndex];

            // Update index for the next call
            policy.recentIndex++;
            policy.recentIndex %= UNIQ_ID_COUNT;
          }

          /* Prepare message to send */
          JSONObject messageValues = new JSONObject();
          messageValues.accumulate("USER_ID", policy.userId);
          messageValues.accumulate("UNIQID", String.valueOf(msgId));
          messageValues.accumulate("SNG_ID", songId);
          JSONObject message = new JSONObject();
          message.accumulate("APP", "LIMITATION");
          message.accumulate("ACTION", "PLAY");
          message.accumulate("VALUE", messageValues);

          // Send message!
          String toSend = message.toString();

          policy.liveManager.sendMessage(toSend);
        } catch (ClientProtocolException e) {
        } catch (JSONException e) {
        } catch (IOException e) {
        } catch (LiveException e) {
        } catch (IllegalStateException e) {
        }
      };
    }.start();

  }


  /**
   * Creates the live manager and wakes up the threads waiting for the user id.
   * @param accessToken the access token in use
   * @param userId the id of the current user
   */
  protected void setupLiveManager(String accessToken, long userId) {

    // Create an authenticated live manager
    this.userId = userId;
    liveManager = liveManagerFactory.createLiveManager(accessToken, userId);
    synchronized (lock) {
      lock.notifyAll();
    }
  }


  /**
   * Checks whether a live event asks for the stream limitation.
   * @param event the received live event
   * @return true if the limitation is triggered by this event
   * @throws JSONException if the event message can't be parsed
   */
  protected boolean isLimitationTriggered(LiveEvent event) throws JSONException {
    boolean triggered = false;
    if (Math.abs(event.getCurrentTime() - event.getMessageTime()) > 10) {
      // Ignore live events that are too old.
    } else {
      // Receive message
      JSONObject jsonLiveEventMsg = new JSONObject(event.getMessage());
      JSONObject eventMsgValues;

      // Sanity checks... correct app and correct message id?
      if (("LIMITATION".equals(jsonLiveEventMsg.optString("APP", ""))
              && "PLAY".equals(jsonLiveEventMsg.optString("ACTION", "")))) {

        // Get message values
        eventMsgValues = jsonLiveEventMsg.optJSONObject("VALUE");

        if (eventMsgValues != null) {

          /*
          ---From Client to server
            "APP":LIMITATION
            "ACTION":PLAY
            "VALUE":{
            "UNIQID":...
            "SNG_ID":...
            "USER_ID":...
          */

          // See if we sent this message!
          boolean messageFromMyself = containsRecentId(eventMsgValues.optLong("UNIQID",  0));

          // And now.. compare the user id with who we really are.. to avoid
          // ANY other message that could be sent to our client.
          long messageUserId = Long.parseLong(eventMsgValues.optString("USER_ID",  ""));

          if (messageFromMyself || userId != messageUserId) {
            // Sent by this client, or for another user: ignored.
          } else {
            triggered = true;
          }
        }
      }
    }
    return triggered;
  }


  /**
   * Notifies the listeners that the playback should stop, and wakes up the threads still
   * waiting for a user id: after a failed user info request, none will come.
   */
  protected  void notifyAuthError() {
    synchronized (lock) {
      userIdFailed = true;
      lock.notifyAll();
    }
    for (LivePolicyListener listener : listeners) {
      listener.onAuthError();
    }
  }


  protected void notifyStreamLimitation() {
    for (LivePolicyListener listener : listeners) {
      listener.onStreamLimitation();
    }
  }


  /* (non-Javadoc)
   * @see com.garlemex.sdk.live.LivePolicy#addListener(com.garlemex.sdk.live.event.LivePolicyListener)
   */
  @Override
  public void addListener(LivePolicyListener listener) {
    listeners.add(listener);
  }

}
