package com.garlemex.sdk;

/**
 * An error answered by the API.
 *
 */
public class DeezerError extends Exception {

  private String errorType;

  /**
   * @param errorType the type of the error, as the API names it.
   * @param message the message of the error.
   */
  public DeezerError(String errorType, String message) {
    super(message);
    this.errorType = errorType;
  }

  /**
   * @return the type of the error, as the API names it.
   */
  public String getErrorType() {
    return errorType;
  }
}
