/*
 * Serializable record pairing a name with an integer count.
 */
package app.model;

import java.io.Serializable;

public final class SongCountEntry implements Serializable {
    public String name;
    public int count;
}
