package com.garlemex.sdk.player.impl.state;

import com.garlemex.sdk.player.event.PlayerState;

/**
 * Abstract implementation of all the state transitions. The transitions that are allowed from this state will be
 * overridden.
 * 
 */
public abstract class AbstractPlayerState implements PlayerStateHandler {

  /**
   * The state associated with this object.
   */
  private PlayerState a = null;

  /**
   * Create a state handler for the given state.
   * 
   * @param state the state associated with this state handler.
   */
  protected AbstractPlayerState(PlayerState state) {
    this.a = state;
  }

  /**
   * Every transition throws by default, naming this state and the target state. A subclass
   * overrides only the transitions it allows.
   */
  @Override
  public void initialize(long start, String entityId) {
    throw new IllegalStateException("Invalid transition from " + this.a + " to state " + PlayerState.INITIALIZING);
  }

  /**
   * Unlike the other transitions, prepare() does nothing by default, so calling it never fails unless a
   * subclass changes that.
   */
  @Override
  public void prepare() {
    // No operation is done by default.
  }

  @Override
  public void stop2() {
    throw new IllegalStateException("Invalid transition from " + this.a + " to state " + PlayerState.STOPPED);
  }

  @Override
  public void play2() {
    throw new IllegalStateException("Invalid transition from " + this.a + " to state " + PlayerState.PLAYING);
  }

  @Override
  public void complete() {
    throw new IllegalStateException("Invalid transition from " + this.a + " to state "
        + PlayerState.PLAYBACK_COMPLETED);
  }

  @Override
  public void pause2() {
    throw new IllegalStateException("Invalid transition from " + this.a + " to state " + PlayerState.PAUSED);
  }

  @Override
  public void resume() {
    // Both play2() and resume() name PLAYING as the target in their messages.
    throw new IllegalStateException("Invalid transition from " + this.a + " to state " + PlayerState.PLAYING);
  }

  @Override
  public void waitForData() {
    throw new IllegalStateException("Invalid transition from " + this.a + " to state "
        + PlayerState.WAITING_FOR_DATA);
  }

  /**
   * Final, so a handler always reports the state it was built with.
   */
  @Override
  public final PlayerState getState() {
    return this.a;
  }

  @Override
  public void release2() {
    throw new IllegalStateException("Invalid transition from " + this.a + " to state " + PlayerState.RELEASED);
  }
}
