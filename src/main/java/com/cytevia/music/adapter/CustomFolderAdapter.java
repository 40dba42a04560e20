/*
 * Lists a fixed array of Folder objects, one switch per row showing the folder path and its unscan
 * flag. A click flips the flag on the shared Folder and immediately saves the whole array through
 * CustomFolderHelper, so the caller's array is changed in place and persisted on every toggle.
 */
package com.cytevia.music.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import androidx.appcompat.widget.SwitchCompat;

import com.cytevia.greenmusic.R;
import com.cytevia.music.model.Folder;
import com.cytevia.music.util.CustomFolderHelper;

public class CustomFolderAdapter extends BaseAdapter {

    public final Context context;

    /**
     * Shared with the caller; the click listener mutates its elements directly.
     */
    public final Folder[] folders;

    public CustomFolderAdapter(Context context, Folder[] folders) {
        this.context = context;
        this.folders = folders;
    }

    @Override
    public int getCount() {
        return folders.length;
    }

    @Override
    public Folder getItem(int position) {
        return folders[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder vh;

        if (convertView == null) {
            vh = new ViewHolder();
            convertView = View.inflate(context, R.layout.scan_select_folder_listitem, null);
            vh.folderSwitch = (SwitchCompat) convertView.findViewById(R.id.scan_folder_item);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }

        final Folder folder = getItem(position);
        vh.folderSwitch.setText(folder.folderPath);
        vh.folderSwitch.setChecked(folder.unscan);
        // The listener is reset on each bind so a recycled row acts on the folder it currently
        // shows; the switch toggles itself on click and the flag is flipped to match.
        vh.folderSwitch.setOnClickListener(v -> {
            folder.unscan = !folder.unscan;
            CustomFolderHelper.setCustomFolder(context, folders);
        });

        return convertView;
    }

    public static class ViewHolder {
        public SwitchCompat folderSwitch;
    }

}
