package com.zaltafen.androidutils;

public class DateUtils {

    /**
     * Formats a duration in seconds as "m:ss", e.g. 215 gives "3:35".
     */
    public static String getMinsSecondsFromDuration(int seconds) {
        return String.format("%d:%02d", seconds / 60, seconds % 60);
    }
}
