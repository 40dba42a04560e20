/*
 * Immutable holder of a single boolean flag, set once at construction.
 */
package app.compat;

public final class Toggle {

    public final boolean enabled;

    public Toggle(boolean enabled) {
        this.enabled = enabled;
    }

    public Toggle(int i, boolean enabled) {
        this.enabled = enabled;
    }
}
