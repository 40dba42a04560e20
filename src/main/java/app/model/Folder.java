/*
 * Folder record with its paths, cover and track list. Equality and hashing use only id, which must
 * be non-null before the folder goes into a hash set or map.
 */
package app.model;

import java.util.ArrayList;

public final class Folder {
    public String name;
    public String path;
    public String parentPath;
    public String coverPath;
    public ArrayList musicList;
    public String id;

    @Override
    public final boolean equals(Object o) {
        return this == o || (o != null && Folder.class == o.getClass() && id.equals(((Folder) o).id));
    }

    @Override
    public final int hashCode() {
        return id.hashCode();
    }
}
