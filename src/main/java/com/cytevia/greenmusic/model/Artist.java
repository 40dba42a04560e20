/*
 * Serializable value holding an artist name and that artist's track count.
 */
package com.cytevia.greenmusic.model;

import java.io.Serializable;

public class Artist implements Serializable{

    public String name;
    /**
     * 该艺术家包含的曲目
     */
    public int tracks;
}
