package helper;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.cytevia.music.R;
import com.cytevia.music.activity.scan.ScanCustomFolderActivity;

import java.io.File;
import java.util.Arrays;

import app.listener.ToggleClickListener;
import scan.ScanItemHolder;
import sort.FileComparator;

/**
 * Rows of the folder picker: one per file, with a tick box. checked runs parallel to files and
 * both are replaced together. Tapping a folder opens it; tapping a file ticks it.
 */
public final class FileListAdapter extends BaseAdapter {
    public final ScanCustomFolderActivity activity;
    public final Context context;
    public File[] files;
    public boolean[] checked;

    public FileListAdapter(ScanCustomFolderActivity activity, Context context, File[] files) {
        this.activity = activity;
        this.context = context;
        this.files = files;
        this.checked = new boolean[files.length];
    }

    /**
     * Ticks or clears every row. The toolbar item then offers the opposite action, and the
     * activity's pendingScan flag records that every row is ticked.
     */
    public final void updateSelection(boolean selectAll) {
        activity.toolbar.getMenu().findItem(R.id.menu_back)
                .setTitle(activity.getString(selectAll ? R.string.cancel_select_all : R.string.select_all));
        Arrays.fill(checked, selectAll);
        activity.pendingScan = selectAll;
        notifyDataSetChanged();
    }

    @Override
    public final int getCount() {
        return files.length;
    }

    @Override
    public final File getItem(int position) {
        return files[position];
    }

    @Override
    public final long getItemId(int position) {
        return position;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        final ScanItemHolder holder;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_scan_folder, null);
            holder = new ScanItemHolder();
            holder.name = convertView.findViewById(R.id.txtName);
            holder.icon = convertView.findViewById(R.id.imgIcon);
            holder.checkBox = convertView.findViewById(R.id.fileCheckBox);
            convertView.setTag(holder);
        } else {
            holder = (ScanItemHolder) convertView.getTag();
        }
        final File file = getItem(position);
        holder.name.setText(file.getName());
        holder.icon.setImageResource(file.isDirectory() ? R.drawable.ic_folder : R.drawable.ic_music_file);
        // Set on every bind because rows are recycled.
        holder.checkBox.setChecked(checked[position]);
        holder.checkBox.setOnClickListener(new ToggleClickListener(this, position, holder, 1));
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (file.isDirectory()) {
                    // The shown path becomes the opened folder, so going up returns from it.
                    activity.pathText.setText(file.getAbsolutePath());
                    File[] list = file.listFiles(new FolderFilter());
                    if (list == null) {
                        list = new File[0];
                    }
                    Arrays.sort(list, new FileComparator(2));
                    files = list;
                    checked = new boolean[list.length];
                    updateSelection(false);
                } else {
                    holder.checkBox.performClick();
                }
            }
        });
        return convertView;
    }
}
