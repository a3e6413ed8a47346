package com.zaltafen.androidutils;

import android.content.Context;

/**
 * Holds the application context for classes that have no other way to reach one.
 */
public class ContextManager {
    private static Context sContext;

    public static void init(Context context) {
        sContext = context.getApplicationContext();
    }

    public static Context get() {
        return sContext;
    }
}
