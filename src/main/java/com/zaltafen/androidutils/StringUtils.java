/*
 * Tells whether a string is null or has no characters.
 */
package com.zaltafen.androidutils;

public class StringUtils {

    public static boolean isNullOrEmpty(String s) {
        return s == null || s.length() == 0;
    }
}
