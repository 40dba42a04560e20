/*
 * Serializable value pairing an album name with an int track field.
 */
package com.cytevia.greenmusic.model;

import java.io.Serializable;

public class Album implements Serializable {

    public String album;
    public int track;
}
