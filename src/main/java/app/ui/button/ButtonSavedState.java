/*
 * Saved view state that adds a checked flag to the parent state. The flag is stored as one int
 * written after the superclass data.
 */
package app.ui.button;

import android.os.Parcel;
import android.os.Parcelable;

import parcel.ParcelCreator;
import androidx.customview.view.AbsSavedState;

public final class ButtonSavedState extends AbsSavedState {
    public boolean checked;

    public static final Creator<ButtonSavedState> CREATOR = new ParcelCreator(10);

    public ButtonSavedState(Parcelable parcelable) {
        super(parcelable);
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        super.writeToParcel(parcel, i);
        // This write must stay in the same position as the read in the parcel constructor. 1 means
        // checked.
        parcel.writeInt(checked ? 1 : 0);
    }

    public ButtonSavedState(Parcel parcel, ClassLoader classLoader) {
        super(parcel, classLoader);
        classLoader = classLoader != null ? classLoader : ButtonSavedState.class.getClassLoader();
        // Any value other than 1 restores as unchecked.
        checked = parcel.readInt() == 1;
    }
}
