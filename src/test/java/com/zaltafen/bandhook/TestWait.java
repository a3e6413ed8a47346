package com.zaltafen.bandhook;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

/** Lets background work (AsyncTasks, threads, the stand-in server) finish under Robolectric. */
public final class TestWait {
    private TestWait() {}

    /** Runs the main looper until the condition holds; fails after the given milliseconds. */
    public static void until(BooleanSupplier condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("condition not met in " + millis + " ms");
            try { Thread.sleep(20); } catch (InterruptedException e) { throw new AssertionError(e); }
        }
    }
}
