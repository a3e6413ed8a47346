/*
 * Receives the end of a requestAsync request on its worker thread: the result or the checked
 * exception it threw, with a null requestId.
 */
package com.garlemex.sdk;

import java.io.IOException;
import java.net.MalformedURLException;

/**
 * Told of the end of an asynchronous request.
 *
 */
public interface RequestListener {

  public void onComplete(String response, Object requestId);

  public void onIOException(IOException e, Object requestId);

  public void onMalformedURLException(MalformedURLException e, Object requestId);

  public void onDeezerError(DeezerError error, Object requestId);

  public void onOAuthException(OAuthException e, Object requestId);
}
