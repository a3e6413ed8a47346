package com.garlemex.sdk.live.impl;

import com.garlemex.sdk.core.SdkConfig.LiveSettings;
import com.garlemex.sdk.live.LiveManager;

/**
 * Creates live managers on the live service of the settings.
 *
 */
public final class LiveApi implements LiveManagerFactory {

  private LiveSettings settings;

  /**
   * @param settings where the live service is and how often to ping it.
   */
  public LiveApi(LiveSettings settings) {
    this.settings = settings;
  }

  @Override
  public LiveManager createLiveManager(String accessToken, long userId) {
    return new LiveManagerImpl(settings.getUrlLiveBase(), accessToken, settings.getKeepaliveDelay());
  }
}
