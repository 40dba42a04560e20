/*
 * Describes an available app version: code, name, messages, and download url, size and md5.
 */
package com.cytevia.greenmusic.model;

public class VersionInfo {

    public int versionCode;

    public String versionName;

    public String[] messages;
 /**
  * 最新版本文件地址
  */
    public String url;

    /**
     * 文件大小
     */
    public int size;

    /**
     * md5 校验码
     */
    public String md5;
}
