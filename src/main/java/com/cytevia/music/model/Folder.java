/*
 * Serializable record of a folder's name, path, song count and unscan flag.
 */
package com.cytevia.music.model;

import java.io.Serializable;

public class Folder implements Serializable{
    public String folder;
    public String folderPath;
    public int songs; //songs count
    public boolean unscan;
}
