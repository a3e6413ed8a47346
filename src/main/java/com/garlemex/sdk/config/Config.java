package com.garlemex.sdk.config;

/**
 * Configuration constants of the SDK.
 *
 */
public final class Config {

  /**
   * The kind of environment the SDK runs against.
   */
  public static enum Mode {
    PRODUCTION
  }

  private Config() {
  }
}
