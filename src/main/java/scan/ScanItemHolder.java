package scan;

import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Views of one row in the folder picker of ScanCustomFolderActivity, kept in the row's tag.
 */
public final class ScanItemHolder {
    public TextView name;
    public ImageView icon;
    public CheckBox checkBox;
}
