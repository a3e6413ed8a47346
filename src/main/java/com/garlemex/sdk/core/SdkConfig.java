package com.garlemex.sdk.core;

import com.garlemex.sdk.config.Environment;
import com.garlemex.sdk.config.ProductionEnvironment;

/**
 * The configuration the SDK runs with.
 *
 */
public final class SdkConfig {

  /** Period (in milliseconds) between keep alive pings of the live service. */
  private static final long LIVE_KEEPALIVE_DELAY = 30000;

  /**
   * What a live service client needs: where the service is and how often to ping it.
   */
  public static final class LiveSettings {
    private final String urlLiveBase;
    private final long keepaliveDelay;

    LiveSettings(String urlLiveBase, long keepaliveDelay) {
      this.urlLiveBase = urlLiveBase;
      this.keepaliveDelay = keepaliveDelay;
    }

    public String getUrlLiveBase() {
      return urlLiveBase;
    }

    public long getKeepaliveDelay() {
      return keepaliveDelay;
    }
  }

  private static final SdkConfig INSTANCE = new SdkConfig();

  private Environment environment = new ProductionEnvironment();

  private SdkConfig() {
  }

  public static SdkConfig getInstance() {
    return INSTANCE;
  }

  public Environment getEnvironment() {
    return environment;
  }

  public LiveSettings getLiveSettings() {
    return new LiveSettings(environment.getHost(), LIVE_KEEPALIVE_DELAY);
  }
}
