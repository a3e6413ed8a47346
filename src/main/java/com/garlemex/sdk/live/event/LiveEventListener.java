package com.garlemex.sdk.live.event;

/**
 * The {@link LiveEventListener} is an interface which allow an implementation to handle live events.
 */
public interface LiveEventListener {
    
    /**
     * An event has arrived.
     * 
     * @param event The {@link LiveEvent}.
     */
    public void onEvent(final LiveEvent event);
    
    /**
     * Notify of stream close.
     */
    public void onClose();

}
