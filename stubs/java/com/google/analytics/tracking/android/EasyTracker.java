// Stand-in for outside code (Google Analytics v3, served by no registry): keeps the fields set on it and only logs hits.
package com.google.analytics.tracking.android;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class EasyTracker {
    private static final String TAG = "EasyTracker";
    private static EasyTracker instance;
    private final Map<String, String> fields = new HashMap<String, String>();

    public static synchronized EasyTracker getInstance(Context context) {
        if (instance == null) {
            instance = new EasyTracker();
        }
        return instance;
    }

    public synchronized void set(String key, String value) {
        fields.put(key, value);
    }

    public synchronized void send(Map<String, String> params) {
        Map<String, String> hit = new HashMap<String, String>(fields);
        hit.putAll(params);
        Log.i(TAG, "send " + hit);
    }

    public void activityStart(Activity activity) {
        Log.i(TAG, "activityStart " + activity.getClass().getSimpleName());
    }

    public void activityStop(Activity activity) {
        Log.i(TAG, "activityStop " + activity.getClass().getSimpleName());
    }
}
