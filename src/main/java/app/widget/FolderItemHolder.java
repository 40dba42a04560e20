/*
 * Caches the folder row's check box for reuse by FolderAdapter.
 */
package app.widget;

import com.cytevia.music.view.ColorCheckBox;

public final class FolderItemHolder {
    public ColorCheckBox checkBox;
}
