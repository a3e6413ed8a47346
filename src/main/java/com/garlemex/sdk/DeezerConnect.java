package com.garlemex.sdk;

import java.io.IOException;
import java.net.MalformedURLException;

/**
 * Connection to the API: requests and the tokens they are made with.
 *
 */
public interface DeezerConnect {

  /**
   * Runs a request on the calling thread.
   * @param request the request to run.
   * @return the answer of the API.
   * @throws MalformedURLException if the request makes no valid URL.
   * @throws IOException if the API can't be reached.
   * @throws OAuthException if the API refuses the access token.
   * @throws DeezerError if the API answers with an error.
   */
  public String requestSync(DeezerRequest request) throws MalformedURLException, IOException,
      OAuthException, DeezerError;

  /**
   * Runs a request on another thread and answers through the listener.
   * @param request the request to run.
   * @param listener the listener told of the answer.
   */
  public void requestAsync(DeezerRequest request, RequestListener listener);

  /**
   * @return the access token of the signed in user, or null.
   */
  public String getAccessToken();

  /**
   * @return the token the API gives to this application, for playing without a user.
   */
  public String getRadioToken();

  /**
   * @return the application id.
   */
  public String getAppId();
}
