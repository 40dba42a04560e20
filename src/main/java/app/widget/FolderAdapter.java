/*
 * Lists folders as check boxes whose checked state mirrors each SearchResult's selected flag. Each
 * row gets an ActionClickListener with code 2, which flips that flag and saves the whole folders
 * array, so the array given here is both what is shown and what is persisted.
 */
package app.widget;

import com.cytevia.music.R;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import app.model.SearchResult;
import com.cytevia.music.view.ColorCheckBox;

public final class FolderAdapter extends BaseAdapter {
    public final Context context;
    /**
     * ActionClickListener changes entries of this array in place and serialises all of them.
     */
    public final SearchResult[] folders;

    public FolderAdapter(Context context, SearchResult[] folders) {
        this.context = context;
        this.folders = folders;
    }

    @Override
    public final int getCount() {
        return this.folders.length;
    }

    @Override
    public final Object getItem(int position) {
        return this.folders[position];
    }

    @Override
    public final long getItemId(int position) {
        // Rows are identified only by their position.
        return (long) position;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        FolderItemHolder holder;
        if (convertView == null) {
            holder = new FolderItemHolder();
            convertView = View.inflate(this.context, R.layout.item_folder, null);
            holder.checkBox = (ColorCheckBox) convertView.findViewById(R.id.folder_item);
            convertView.setTag(holder);
        } else {
            holder = (FolderItemHolder) convertView.getTag();
        }

        SearchResult folder = this.folders[position];
        holder.checkBox.setText(folder.label);
        holder.checkBox.setChecked(folder.selected);
        // A new listener is bound each time, because a recycled view may have held another folder.
        holder.checkBox.setOnClickListener(new ActionClickListener(this, folder, 2));
        return convertView;
    }
}
