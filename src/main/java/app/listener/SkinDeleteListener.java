/*
 * Positive button handler of the delete prompt from SkinLongClickListener: deletes the file at the
 * skin's key path, removes the item from SkinActivity's list and refreshes its adapter. When the
 * deleted skin was the current one, the item now at index 1 of the list is selected in its place,
 * so the list must still hold at least two items.
 */
package app.listener;

import android.content.DialogInterface;

import com.cytevia.music.activity.SkinActivity;

import app.model.ArtistKey;
import app.ui2.FileUtils;

import java.io.File;

public final class SkinDeleteListener implements DialogInterface.OnClickListener {
    public final SkinActivity activity;
    public final boolean isCurrent;
    public final ArtistKey skin;

    public SkinDeleteListener(SkinActivity skinActivity, ArtistKey skinItem, boolean z) {
        this.activity = skinActivity;
        this.skin = skinItem;
        this.isCurrent = z;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        int i2 = SkinActivity.DEFAULT_FLAG;
        SkinActivity skinActivity = this.activity;
        skinActivity.getClass();
        ArtistKey skinItem = this.skin;
        String path = skinItem.key;
        String rootPath = FileUtils.externalStorageRoot;
        new File(path).delete();
        skinActivity.skinItems.remove(skinItem);
        skinActivity.adapter.notifyDataSetChanged();
        if (this.isCurrent) {
            skinActivity.selectSkin((ArtistKey) skinActivity.skinItems.get(1), 1);
        }
    }
}
