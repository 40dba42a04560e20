/*
 * Serializable record of an artist name and that artist's track count.
 */
package com.cytevia.music.model;

import java.io.Serializable;

public class Artist implements Serializable {
    public String name;
    public int tracks; //track count

}
