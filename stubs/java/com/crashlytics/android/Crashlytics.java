// Stand-in for outside code (Crashlytics crash reporting, served by no registry): only logs the call.
package com.crashlytics.android;

import android.content.Context;
import android.util.Log;

public class Crashlytics {

    public static void start(Context context) {
        Log.i("Crashlytics", "start " + context.getPackageName());
    }
}
