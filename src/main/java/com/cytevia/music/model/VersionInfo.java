/*
 * Update details: version code and name, messages, download url, md5, cookie and size.
 */
package com.cytevia.music.model;

public class VersionInfo {
    public int versionCode;
    public String versionName;
    public String[] messages;
    public String url;
    public String md5;
    public String cookie;
    public int size;
}
