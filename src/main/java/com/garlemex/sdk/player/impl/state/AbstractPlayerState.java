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
  private PlayerState state = null;

  /**
   * Create a state handler for the given state.
   * 
   * @param state the state associated with this state handler.
   */
  protected AbstractPlayerState(PlayerState state) {
    this.state = state;
  }

  /**
   * Every transition throws by default, naming this state and the target state. A subclass
   * overrides only the transitions it allows.
   */
  @Override
  public void initialize(long startPosition, String streamToken) {
    throw new IllegalStateException("Invalid transition from " + this.state + " to state " + PlayerState.INITIALIZING);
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
  public void stop() {
    throw new IllegalStateException("Invalid transition from " + this.state + " to state " + PlayerState.STOPPED);
  }

  @Override
  public void play() {
    throw new IllegalStateException("Invalid transition from " + this.state + " to state " + PlayerState.PLAYING);
  }

  @Override
  public void complete() {
    throw new IllegalStateException("Invalid transition from " + this.state + " to state "
        + PlayerState.PLAYBACK_COMPLETED);
  }

  @Override
  public void pause() {
    throw new IllegalStateException("Invalid transition from " + this.state + " to state " + PlayerState.PAUSED);
  }

  @Override
  public void resume() {
    // Both play() and resume() name PLAYING as the target in their messages.
    throw new IllegalStateException("Invalid transition from " + this.state + " to state " + PlayerState.PLAYING);
  }

  @Override
  public void waitForData() {
    throw new IllegalStateException("Invalid transition from " + this.state + " to state "
        + PlayerState.WAITING_FOR_DATA);
  }

  /**
   * Final, so a handler always reports the state it was built with.
   */
  @Override
  public final PlayerState getState() {
    return this.state;
  }

  @Override
  public void release() {
    throw new IllegalStateException("Invalid transition from " + this.state + " to state " + PlayerState.RELEASED);
  }
}
