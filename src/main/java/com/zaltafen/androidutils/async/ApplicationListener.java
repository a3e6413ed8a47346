package com.zaltafen.androidutils.async;

/**
 * Receives the result of an action that finishes later, on the main thread.
 */
public interface ApplicationListener<T> {
    void onActionPerformed(T result);
}
