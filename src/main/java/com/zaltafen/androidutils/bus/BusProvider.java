package com.zaltafen.androidutils.bus;

import com.squareup.otto.Bus;

/**
 * The app-wide Otto bus. Subscribers update views, so events must be posted on the main thread:
 * AudioStreamPlayer's MediaPlayer is created there, and MediaPlayer calls back on that looper.
 */
public final class BusProvider {
    private static final Bus BUS = new Bus();

    public static Bus getInstance() {
        return BUS;
    }

    private BusProvider() {}
}
