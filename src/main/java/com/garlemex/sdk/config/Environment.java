package com.garlemex.sdk.config;

/**
 * The addresses of the services for one kind of environment.
 *
 */
public class Environment {

  private Config.Mode mode;
  private String authUrl;
  private String apiUrl;
  private String host;

  /**
   * Constructor.
   * @param mode the kind of environment.
   * @param authUrl the URL of the sign in page.
   * @param apiUrl the base URL of the API.
   * @param host the host of the live service.
   */
  public Environment(Config.Mode mode, String authUrl, String apiUrl, String host) {
    this.mode = mode;
    this.authUrl = authUrl;
    this.apiUrl = apiUrl;
    this.host = host;
  }

  /**
   * @return the base URL of the API, ending with "/".
   */
  public String getApiUrl() {
    return apiUrl;
  }

  /**
   * @return the host of the live service.
   */
  public String getHost() {
    return host;
  }
}
