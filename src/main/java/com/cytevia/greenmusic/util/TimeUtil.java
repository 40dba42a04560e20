/*
 * Converts a media time in milliseconds into a clock string using integer division.
 */
package com.cytevia.greenmusic.util;

/**
 * 转换时间的工具类
 */
public abstract class TimeUtil {

  /**
   * 将音频播放时间的毫秒数转换为 mm:ss 或 HH:mm:ss 的格式
   *
   * @param timeMillis 时间的毫秒数
   * @return mm:ss 或 HH:mm:ss 格式时间
   */
  public static String getMediaTime(int timeMillis) {
    // Zero and negative times both give "00:00".
    if (timeMillis <= 0) {
      return "00:00";
    }

    int millisInSecond = 1000;
    int secondInMinute = 60;
    int millisInMinute = 60 * 1000;
    int millisInHour = millisInMinute * 60;

    int seconds = timeMillis / millisInSecond % secondInMinute;

    if (timeMillis >= millisInHour) {
      int hours = timeMillis / millisInHour;
      // For 3725000 ms: hours 1, minutes 62 - 60 = 2, seconds 5, giving "01:02:05"; the hour field
      // is not capped at two digits.
      int minutes = timeMillis / millisInMinute - hours * secondInMinute;
      return StringUtils.format("%02d:%02d:%02d", hours, minutes, seconds);
    } else if (timeMillis >= millisInMinute) {
      int minutes = timeMillis / millisInMinute;
      return StringUtils.format("%02d:%02d", minutes, seconds);
    } else {
      return StringUtils.format("%02d:%02d", 0, seconds);
    }
  }
}
