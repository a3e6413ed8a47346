package com.garlemex.sdk;

/**
 * The API refused the request for want of a valid access token.
 *
 */
public class OAuthException extends DeezerError {

  /**
   * Constructor.
   */
  public OAuthException() {
    super("OAuthException", "An active access token must be used");
  }
}
