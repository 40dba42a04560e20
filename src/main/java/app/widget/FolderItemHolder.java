package app.widget;

import app.ui.CheckBoxView;

/**
 * Keeps the row's checkbox in the row tag, so recycled rows can reuse it.
 */
public final class FolderItemHolder {
    public CheckBoxView checkBox;
}
