package com.garlemex.sdk;

import android.content.Context;

import java.nio.charset.StandardCharsets;

/**
 * Encodes bytes as text and keeps the application id.
 *
 */
public final class ByteEncoder {

  private static final String PREFS = "com.garlemex.sdk";
  private static final String HEX = "0123456789abcdef";

  private ByteEncoder() {
  }

  /**
   * @param bytes the bytes to encode.
   * @return the bytes as lowercase hexadecimal.
   */
  public static String encode(byte[] bytes) {
    StringBuilder sb = new StringBuilder(bytes.length * 2);
    for (byte b : bytes) {
      sb.append(HEX.charAt((b >> 4) & 0xf)).append(HEX.charAt(b & 0xf));
    }
    return sb.toString();
  }

  /**
   * @param text the text to encode.
   * @return the UTF-8 bytes of the text as lowercase hexadecimal.
   */
  public static String encode(String text) {
    return encode(text.getBytes(StandardCharsets.UTF_8));
  }

  /**
   * @param context a context of the application.
   * @return the application id given to the connection, or null.
   */
  public static String getAppId(Context context) {
    return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString("app_id", null);
  }

  static void setAppId(Context context, String appId) {
    context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString("app_id", appId).commit();
  }
}
