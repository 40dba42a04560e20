/*
 * Formats strings with the device's default locale, so numerals follow its conventions.
 */
package com.cytevia.greenmusic.util;

import java.util.Locale;

public abstract class StringUtils {

  public static String format(String format, Object... args) {
    return String.format(Locale.getDefault(), format, args);
  }
}
