/*
 * Any kind other than 10 falls through to view.SavedState in both the instance and the array
 * branch, so the two always agree on the type they produce.
 */
package parcel;

import android.os.Parcel;
import android.os.Parcelable;

import app.ui.button.ButtonSavedState;
import view.SavedState;

/**
 * The Parcelable creator of the saved view states, by kind: 10 ButtonSavedState, 11
 * view.SavedState.
 */
public final class ParcelCreator implements Parcelable.ClassLoaderCreator {
    public final int kind;

    public ParcelCreator(int kind) {
        this.kind = kind;
    }

    @Override
    public Object createFromParcel(Parcel in, ClassLoader loader) {
        switch (kind) {
            case 10:
                return new ButtonSavedState(in, loader);
            default:
                return new SavedState(in, loader);
        }
    }

    @Override
    public Object createFromParcel(Parcel in) {
        // The one-argument form passes a null class loader to the two-argument form.
        return createFromParcel(in, null);
    }

    @Override
    public Object[] newArray(int size) {
        switch (kind) {
            case 10:
                return new ButtonSavedState[size];
            default:
                return new SavedState[size];
        }
    }
}
