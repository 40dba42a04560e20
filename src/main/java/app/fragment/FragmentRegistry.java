package app.fragment;

import java.util.LinkedHashMap;

public final class FragmentRegistry {
    public static final FragmentRegistry instance = new FragmentRegistry();

    /**
     * Holds no state, so the shared instance and new instances behave alike.
     */
    public FragmentRegistry() {
        // The map is created but never kept.
        new LinkedHashMap<>();
    }
}
