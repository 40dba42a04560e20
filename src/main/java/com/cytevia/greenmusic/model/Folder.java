/*
 * Serializable record of one folder: name, path, song count and a scan-exclusion flag.
 */
package com.cytevia.greenmusic.model;

import java.io.Serializable;

/**
 * 文件夹实体类
 *
 */
public class Folder implements Serializable {

    public String folder;   // 文件名
    public int  songs;     // 歌曲个数
    public boolean unscan;  // 是否不被扫描
    public String folderPath; // 文件夹路径
}
