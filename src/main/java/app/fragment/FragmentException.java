/*
 * Exception that carries the Fragment it concerns, with a message either given directly or built
 * from a container and a kind code.
 */
package app.fragment;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

public final class FragmentException extends RuntimeException {
    public final Fragment fragment;

    public FragmentException(Fragment fragment, String message, boolean flag) {
        super(message);
        this.fragment = fragment;
    }

    public FragmentException(Fragment fragment, ViewGroup container, int kind) {
        this(fragment, messageFor(fragment, container, kind), false);
    }

    private static String messageFor(Fragment fragment, ViewGroup container, int kind) {
        // Kind 3 selects the not-a-FragmentContainerView message; every other kind value falls to
        // the <fragment> tag message.
        switch (kind) {
            case 3:
                return "Attempting to add fragment " + fragment + " to container " + container + " which is not a FragmentContainerView";
            default:
                return "Attempting to use <fragment> tag to add fragment " + fragment + " to container " + container;
        }
    }
}
