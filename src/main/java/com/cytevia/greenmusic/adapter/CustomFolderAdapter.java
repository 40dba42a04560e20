/*
 * Lists folders as switches whose checked state mirrors each Folder's unscan flag. Tapping a
 * switch flips that flag in place and saves the whole array through CustomFolderHelper. The same
 * array is therefore both the display source and what gets written back.
 */
package com.cytevia.greenmusic.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import androidx.appcompat.widget.SwitchCompat;

import com.cytevia.greenmusic.R;
import com.cytevia.greenmusic.model.Folder;
import com.cytevia.greenmusic.util.CustomFolderHelper;

public class CustomFolderAdapter extends BaseAdapter {

    public final Context context;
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
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(context, R.layout.item_folder, null);
            holder.folderSwitch = convertView.findViewById(R.id.custom_folder_switch);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final Folder folder = getItem(position);
        holder.folderSwitch.setText(folder.folderPath);
        holder.folderSwitch.setChecked(folder.unscan);
        // The listener is set again on every bind, so a recycled row always toggles the folder it
        // currently shows and not the one it was first built for.
        holder.folderSwitch.setOnClickListener(v -> {
            folder.unscan = !folder.unscan;
            // Writes every folder in the array, not just the one tapped.
            CustomFolderHelper.setCustomFolder(context, folders);
        });

        return convertView;
    }

    public static class ViewHolder {
        public SwitchCompat folderSwitch;
    }
}
