package com.garlemex.sdk.live.impl;

import com.garlemex.sdk.live.LiveManager;

/**
 * Creates the live manager of a user.
 *
 */
public interface LiveManagerFactory {

  /**
   * @param accessToken the access token in use.
   * @param userId the id of the user.
   * @return a live manager for the user.
   */
  public LiveManager createLiveManager(String accessToken, long userId);
}
