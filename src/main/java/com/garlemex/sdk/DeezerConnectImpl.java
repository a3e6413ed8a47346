/*
 * Sends API requests as HTTP GETs and turns error answers into exceptions. requestSync builds the
 * query from the request's parameters, adds the access token when one is set, and joins the path
 * to the API base URL from SdkConfig. It then reads the whole body as UTF-8 and checks it for an
 * "error" object. requestAsync runs requestSync on a new thread and passes the result or exception
 * to the listener. getRadioToken fetches "radio/token" through requestSync and caches the token it
 * gets.
 */
package com.garlemex.sdk;

import android.content.Context;
import android.os.Bundle;

import com.garlemex.sdk.core.SdkConfig;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Connection to the API over HTTP. No user signs in: the access token stays null.
 *
 */
public class DeezerConnectImpl implements DeezerConnect {

  private String appId;
  private String accessToken = null;
  private String radioToken = null;

  /**
   * Constructor.
   * @param context a context of the application.
   * @param appId the application id.
   */
  public DeezerConnectImpl(Context context, String appId) {
    // commit() writes synchronously, so ByteEncoder.getAppId, as URLDecoderImpl uses it, sees this
    // id as soon as the constructor returns.
    this.appId = appId;
    ByteEncoder.setAppId(context, appId);
  }

  @Override
  public String requestSync(DeezerRequest request) throws MalformedURLException, IOException,
      OAuthException, DeezerError {
    StringBuilder query = new StringBuilder();
    Bundle params = request.getParams();
    if (params != null) {
      for (String key : params.keySet()) {
        // Keys and values are URL-encoded in the Bundle's key order, and values go through
        // String.valueOf, so a null value is sent as the text "null".
        query.append(query.length() == 0 ? "" : "&").append(URLEncoder.encode(key, "UTF-8"))
            .append('=').append(URLEncoder.encode(String.valueOf(params.get(key)), "UTF-8"));
      }
    }
    if (accessToken != null) {
      query.append(query.length() == 0 ? "" : "&").append("access_token=").append(accessToken);
    }
    // The base URL ends with "/", so a leading slash is dropped to avoid a double one: "/artist/3"
    // becomes base + "artist/3".
    String path = request.getPath().startsWith("/") ? request.getPath().substring(1) : request.getPath();
    URL url = new URL(SdkConfig.getInstance().getEnvironment().getApiUrl() + path
        + (query.length() == 0 ? "" : "?" + query));
    HttpURLConnection connection = (HttpURLConnection) url.openConnection();
    String response;
    try {
      // HttpURLConnection throws IOException here for error statuses, so only bodies of successful
      // answers reach the error check below.
      InputStream in = connection.getInputStream();
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      byte[] buffer = new byte[4096];
      // The loop stops when read returns -1 at end of stream, or 0.
      for (int n; (n = in.read(buffer)) > 0;) {
        out.write(buffer, 0, n);
      }
      response = out.toString("UTF-8");
    } finally {
      // Disconnecting in finally releases the connection even when reading throws.
      connection.disconnect();
    }
    JSONObject error = null;
    try {
      // A body that is not a JSON object, such as an array, throws JSONException, counts as having
      // no error and is returned unchanged.
      error = new JSONObject(response).optJSONObject("error");
    } catch (JSONException e) {
      // Not an object: no error in it.
    }
    if (error != null) {
      String type = error.optString("type");
      // OAuthException extends DeezerError, so a caller catching only DeezerError still receives
      // it.
      if ("OAuthException".equals(type)) {
        throw new OAuthException();
      }
      throw new DeezerError(type, error.optString("message"));
    }
    return response;
  }

  @Override
  public void requestAsync(final DeezerRequest request, final RequestListener listener) {
    // Each call starts its own thread, and the listener is called on that thread, never on the
    // caller's.
    new Thread() {
      @Override
      public void run() {
        try {
          // The subclasses must be caught before their parents: MalformedURLException before
          // IOException, and OAuthException before DeezerError.
          listener.onComplete(requestSync(request), null);
        } catch (MalformedURLException e) {
          listener.onMalformedURLException(e, null);
        } catch (IOException e) {
          listener.onIOException(e, null);
        } catch (OAuthException e) {
          listener.onOAuthException(e, null);
        } catch (DeezerError e) {
          listener.onDeezerError(e, null);
        }
      }
    }.start();
  }

  @Override
  public String getAccessToken() {
    return accessToken;
  }

  @Override
  public synchronized String getRadioToken() {
    if (radioToken == null) {
      Bundle params = new Bundle();
      params.putString("app_id", appId);
      // Any failure, such as a network error, an API error or a missing "token", leaves the field
      // null, so null is returned and the next call tries again.
      try {
        radioToken = new JSONObject(requestSync(new DeezerRequest("radio/token", params)))
            .getString("token");
      } catch (Exception e) {
        // No token yet: asked again on the next call.
      }
    }
    return radioToken;
  }

  @Override
  public String getAppId() {
    return appId;
  }
}
