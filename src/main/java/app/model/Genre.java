/*
 * Holds a single genre name as a public mutable field.
 */
package app.model;

public final class Genre {
    public String name;
}
