package com.garlemex.sdk.live.event;

/**
 * The {@link LivePolicyListener} is told when the live policy asks the playback to end.
 */
public interface LivePolicyListener {

    /**
     * Another client of the same user started playing: this one must stop.
     */
    public void onStreamLimitation();

    /**
     * The live service could not be used with the user's authentication.
     */
    public void onAuthError();

}
