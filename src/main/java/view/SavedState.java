/*
 * Saved view state holding a SparseArray of Parcelables keyed by int. The parcel holds the super
 * state, a count, the key array and the value array, and the reading constructor consumes them in
 * that same order.
 */
package view;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.SparseArray;

import androidx.customview.view.AbsSavedState;

import parcel.ParcelCreator;

public final class SavedState extends AbsSavedState {
    public static final Creator<SavedState> CREATOR = new ParcelCreator(11);
    public SparseArray items;

    public SavedState(Parcel in, ClassLoader loader) {
        super(in, loader);
        int size = in.readInt();
        int[] ids = new int[size];
        in.readIntArray(ids);
        Parcelable[] states = in.readParcelableArray(loader);
        items = new SparseArray(size);
        for (int i = 0; i < size; i++)
            items.append(ids[i], states[i]);
    }

    public SavedState(Parcelable superState) {
        super(superState);
    }

    @Override
    public final void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
        // A null map is written as count 0 with empty arrays, which reads back as an empty
        // SparseArray.
        int size = items != null ? items.size() : 0;
        out.writeInt(size);
        int[] ids = new int[size];
        Parcelable[] states = new Parcelable[size];
        for (int i = 0; i < size; i++) {
            ids[i] = items.keyAt(i);
            states[i] = ((Parcelable) items.valueAt(i));
        }

        out.writeIntArray(ids);
        out.writeParcelableArray(states, flags);
    }
}
