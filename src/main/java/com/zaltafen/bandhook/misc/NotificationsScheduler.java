/*
 * Schedules NotificationsService to run once a day through AlarmManager, first firing right away.
 * Calling execute again uses the same request code with FLAG_CANCEL_CURRENT, so the earlier
 * PendingIntent is cancelled and replaced instead of a second schedule being added.
 */
package com.zaltafen.bandhook.misc;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.zaltafen.bandhook.services.NotificationsService;

public class NotificationsScheduler {
    private Context mApplicationContext;

    public NotificationsScheduler(Context applicationContext) {
        this.mApplicationContext = applicationContext;
    }

    public void execute() {
        PendingIntent pending = generatePendingIntent();
        schedule(pending);
    }

    private PendingIntent generatePendingIntent() {
        Intent intent = new Intent(mApplicationContext, NotificationsService.class);
        return PendingIntent.getService(mApplicationContext, NotificationsService.ID, intent, PendingIntent.FLAG_CANCEL_CURRENT);
    }

    private void schedule(PendingIntent pending){
        AlarmManager am = (AlarmManager) mApplicationContext.getSystemService(Context.ALARM_SERVICE);
        long startTime = System.currentTimeMillis();
        // The start time is the current time, so the service fires at once and then about every 24
        // hours of wall-clock time, waking the device if needed.
        am.setRepeating(AlarmManager.RTC_WAKEUP, startTime, AlarmManager.INTERVAL_DAY, pending);
    }
}
