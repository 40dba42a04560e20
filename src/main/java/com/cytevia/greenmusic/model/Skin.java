package com.cytevia.greenmusic.model;

/**
 * One skin of the skin grid: its file name, and its path in the assets (type 0) or on disk
 * (type 1, a custom image).
 */
public class Skin {

    public String name;

    public String path;

    public int type;
}
