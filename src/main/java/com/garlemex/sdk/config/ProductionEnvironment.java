package com.garlemex.sdk.config;

/**
 * The configuration environment for production.
 *
 */
public final class ProductionEnvironment extends Environment {

  /**
   * Constructor.
   */
  public ProductionEnvironment() {
    super(Config.Mode.PRODUCTION,
        "http://connect.garlemex.com/oauth/auth.php",
        "http://api.garlemex.com/",
        "live-test.com/");
  }

  @Override
  public String getHost() {
    // Inserts the deezer domain before every "c" of the base host.
    return "http://" + super.getHost().replace("c", "deezer.c");
  }

}
