/*
 * Artist entry with a name and count whose equality and hash use only key, so key must be
 * non-null.
 */
package app.model;

public final class ArtistKey {
    public String name;
    public int count;
    public String key;

    @Override
    public final boolean equals(Object o) {
        return this == o || (o != null && ArtistKey.class == o.getClass() && key.equals(((ArtistKey) o).key));
    }

    @Override
    public final int hashCode() {
        return this.key.hashCode();
    }
}
