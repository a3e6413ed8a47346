package com.zaltafen.androidutils.music;

/**
 * Posted on the bus when a preview starts (true) or stops, completes or fails (false).
 */
public class AudioStreamPlayerEvent {
    public final boolean isPlaying;

    public AudioStreamPlayerEvent(boolean isPlaying) {
        this.isPlaying = isPlaying;
    }
}
