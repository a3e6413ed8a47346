package com.garlemex.sdk.player.impl.a;

import com.garlemex.sdk.player.event.PlayerState;

/**
 * Abstract implementation of all the state transitions. The transitions that are allowed from this state will be
 * overridden.
 * 
 */
public abstract class b implements a {

  /**
   * The state associated with this object.
   */
  private PlayerState a = null;

  /**
   * Create a state handler for the given state.
   * 
   * @param state the state associated with this state handler.
   */
  protected b(PlayerState state) {
    this.a = state;
  }

  /**
   * Every transition throws by default, naming this state and the target state. A subclass
   * overrides only the transitions it allows.
   */
  @Override
  public void a(long start, String entityId) {
    throw new IllegalStateException("Invalid transition from " + this.a + " to state " + PlayerState.INITIALIZING);
  }

  /**
   * Unlike the other transitions, a() does nothing by default, so calling it never fails unless a
   * subclass changes that.
   */
  @Override
  public void a() {
    // No operation is done by default.
  }

  @Override
  public void b() {
    throw new IllegalStateException("Invalid transition from " + this.a + " to state " + PlayerState.STOPPED);
  }

  @Override
  public void c() {
    throw new IllegalStateException("Invalid transition from " + this.a + " to state " + PlayerState.PLAYING);
  }

  @Override
  public void d() {
    throw new IllegalStateException("Invalid transition from " + this.a + " to state "
        + PlayerState.PLAYBACK_COMPLETED);
  }

  @Override
  public void e() {
    throw new IllegalStateException("Invalid transition from " + this.a + " to state " + PlayerState.PAUSED);
  }

  @Override
  public void f() {
    // Both c() and f() name PLAYING as the target in their messages.
    throw new IllegalStateException("Invalid transition from " + this.a + " to state " + PlayerState.PLAYING);
  }

  @Override
  public void g() {
    throw new IllegalStateException("Invalid transition from " + this.a + " to state "
        + PlayerState.WAITING_FOR_DATA);
  }

  /**
   * Final, so a handler always reports the state it was built with.
   */
  @Override
  public final PlayerState h() {
    return this.a;
  }

  @Override
  public void i() {
    throw new IllegalStateException("Invalid transition from " + this.a + " to state " + PlayerState.RELEASED);
  }
}
