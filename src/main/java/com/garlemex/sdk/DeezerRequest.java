package com.garlemex.sdk;

import android.os.Bundle;

/**
 * A request to the API: a path and its parameters.
 *
 */
public class DeezerRequest {

  private String path;
  private Bundle params;

  /**
   * @param path path of the request, e.g. "artist/3".
   */
  public DeezerRequest(String path) {
    this(path, null);
  }

  /**
   * @param path path of the request, e.g. "artist/3".
   * @param params parameters of the request, or null.
   */
  public DeezerRequest(String path, Bundle params) {
    this.path = path;
    this.params = params;
  }

  /**
   * @return the path of the request.
   */
  public String getPath() {
    return path;
  }

  /**
   * @return the parameters of the request, or null.
   */
  public Bundle getParams() {
    return params;
  }

  @Override
  public String toString() {
    return "DeezerRequest [path=" + path + ", params=" + params + "]";
  }
}
