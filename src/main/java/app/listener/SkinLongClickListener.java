/*
 * Long press on a skin row opens a delete prompt whose positive button runs SkinDeleteListener and
 * whose negative button has no listener. Whether the skin is the current one is found by comparing
 * its name with SkinActivity.currentSkin and passed on, so the delete knows to select a
 * replacement.
 */
package app.listener;

import android.view.View;

import com.cytevia.music.activity.SkinActivity;

import app.model.ArtistKey;
import app.alert.DialogParams;
import lyric.view.AlertBuilder;

public final class SkinLongClickListener implements View.OnLongClickListener {
    public final MediaListAdapter holder;
    public final ArtistKey skin;

    public SkinLongClickListener(MediaListAdapter skinHost, ArtistKey skinItem) {
        this.holder = skinHost;
        this.skin = skinItem;
    }

    @Override
    public final boolean onLongClick(View view) {
        MediaListAdapter skinHost = this.holder;
        skinHost.getClass();
        ArtistKey skinItem = this.skin;
        String name = skinItem.name;
        SkinActivity targetActivity = (SkinActivity) skinHost.source;
        boolean equals = name.equals(targetActivity.currentSkin);
        AlertBuilder alertBuilder = new AlertBuilder(targetActivity);
        DialogParams alertController = (DialogParams) alertBuilder.params;
        alertController.title = alertController.context.getText(2131820667);
        alertBuilder.setPositiveButton(2131820610, new SkinDeleteListener(targetActivity, skinItem, equals));
        alertBuilder.setNegativeButton(null);
        alertBuilder.show();
        // Returning true consumes the long press, so no click follows it.
        return true;
    }
}
