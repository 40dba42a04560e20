package app.ui.button;

import android.view.ViewGroup;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.button.MaterialButtonToggleGroup;

import java.util.Comparator;

import app.model.Music;
import app.ui2.AppUtils;

// Type 0 orders buttons of a toggle group; any other type orders music by the key in sortArg.
public final class SortComparator implements Comparator {
    /**
     * 0 orders MaterialButtons, and any other value orders Music objects. Both arguments must be
     * of the matching type or compare throws ClassCastException.
     */
    public final int sortType;
    /**
     * For type 0 this is the toggle group whose child order breaks ties. Otherwise it is the
     * String sort key, and a null key throws NullPointerException at the string switch.
     */
    public final Object sortArg;

    public SortComparator(int sortType, Object sortArg) {
        this.sortType = sortType;
        this.sortArg = sortArg;
    }

    @Override
    public final int compare(Object o1, Object o2) {
        switch (sortType) {
            case 0:
                MaterialButton button1 = (MaterialButton) o1;
                MaterialButton button2 = (MaterialButton) o2;
                // Boolean.compareTo puts false before true, so unchecked buttons sort ahead of
                // checked ones. Pressed state is the second key and follows the same rule.
                int compareTo1 = Boolean.valueOf(button1.isChecked()).compareTo(button2.isChecked());
                if (compareTo1 != 0) {
                    return compareTo1;
                }
                int compareTo2 = Boolean.valueOf(button1.isPressed()).compareTo(button2.isPressed());
                if (compareTo2 != 0) {
                    return compareTo2;
                }
                ViewGroup group = (MaterialButtonToggleGroup) sortArg;
                // The final tie-break is position in the group. A button not in the group gets
                // index -1 and sorts before every child.
                return Integer.valueOf(group.indexOfChild(button1)).compareTo(group.indexOfChild(button2));
            default:
                Music music1 = (Music) o1;
                Music music2 = (Music) o2;
                String key = (String) sortArg;
                String key1;
                String key2;
                switch (key) {
                    // Newest first: dateAdded 200 against 100 returns -1, so the first track goes
                    // ahead. Equal dates give 0.
                    case "date_added":
                        long added1 = music1.dateAdded;
                        long added2 = music2.dateAdded;
                        if (added2 < added1) {
                            return -1;
                        }
                        return added2 == added1 ? 0 : 1;
                    case "album":
                        // Text keys go through AppUtils.toSortKey, and the results are compared
                        // ascending with String.compareTo.
                        key1 = AppUtils.toSortKey(music1.album);
                        key2 = AppUtils.toSortKey(music2.album);
                        break;
                    case "artist":
                        key1 = AppUtils.toSortKey(music1.artist);
                        key2 = AppUtils.toSortKey(music2.artist);
                        break;
                    case "title":
                        key1 = AppUtils.toSortKey(music1.title);
                        key2 = AppUtils.toSortKey(music2.title);
                        break;
                    case "data":
                        String dir_1 = music1.data;
                        // Only the file name after the last slash is compared, so "/music/a.mp3"
                        // gives "a.mp3". With no slash, lastIndexOf returns -1 and the whole
                        // string is kept.
                        key1 = dir_1.substring(dir_1.lastIndexOf("/") + 1);

                        String dir_2 = music2.data;
                        key2 = dir_2.substring(dir_2.lastIndexOf("/") + 1);
                        key1 = AppUtils.toSortKey(key1);
                        key2 = AppUtils.toSortKey(key2);
                        break;
                    default:
                        // Any other key makes every pair equal, so a stable sort such as List.sort
                        // keeps the input order.
                        key1 = "";
                        key2 = "";
                        break;
                }
                return key1.compareTo(key2);
        }
    }
}
