/*
 * Backs a checklist of songs with one checkbox per row. The checked state lives in a boolean array
 * sized to the fragment's selectedItems when the adapter is built. The array, not the views, is
 * the record: getView reapplies it to recycled rows, setAllSelected fills it and updates the
 * fragment's count, and DialogButtonListener reads it by index.
 */
package app.playlist;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.cytevia.music.R;

import java.util.Arrays;

import app.listener.ToggleClickListener;
import app.action.ActionClickListener;
import app.model.Music;

public final class SongSelectAdapter extends BaseAdapter {
    public final boolean[] selected;
    public boolean allSelected;
    public final ChecklistFragment fragment;

    public SongSelectAdapter(ChecklistFragment dialogFragment) {
        this.fragment = dialogFragment;
        // The array size is fixed here, so selectedItems must keep this size for flag indexes to
        // line up with rows.
        this.selected = new boolean[dialogFragment.selectedItems.size()];
    }


    /**
     * Example: with 12 songs, true sets all 12 flags and shows a count of 12, while false clears
     * them and shows 0. notifyDataSetChanged then redraws every checkbox from the array.
     */
    public final void setAllSelected(boolean bool) {

        boolean[] aBoolean = this.selected;
        if (bool) {
            Arrays.fill(aBoolean, true);
            this.allSelected = true;
            ChecklistFragment.updateCountText(this.fragment, this.selected.length);
        } else {
            Arrays.fill(aBoolean, false);
            this.allSelected = false;
            ChecklistFragment.updateCountText(this.fragment, 0);
        }

        this.notifyDataSetChanged();
    }


    @Override
    public final int getCount() {
        return this.fragment.selectedItems.size();
    }

    @Override
    public final Object getItem(int i) {
        return (Music) this.fragment.selectedItems.get(i);
    }

    @Override
    public final long getItemId(int i) {
        // The row position serves as the id, so ids are not stable across list changes.
        return (long) i;
    }

    @Override
    public final View getView(final int groupId, View view, ViewGroup viewGroup) {
        TripleViewHolder holder;

        // A recycled view brings its holder in the tag, so findViewById runs only once per
        // inflated row.
        if (view == null) {
            holder = new TripleViewHolder();
            view = View.inflate(this.fragment.getActivity(), R.layout.checklist, null);
            holder.title = (TextView) view.findViewById(R.id.title);
            holder.subtitle = (TextView) view.findViewById(R.id.subtitle);
            holder.checkBox = (CheckBox) view.findViewById(R.id.checkbox);
            view.setTag(holder);
        } else {
            holder = (TripleViewHolder) view.getTag();
        }

        final Music music = (Music) this.fragment.selectedItems.get(groupId);
        holder.title.setText(music.title);
        holder.subtitle.setText(music.artist);
        if (this.selected[groupId]) {
            holder.checkBox.setChecked(true);
        } else {
            holder.checkBox.setChecked(false);
        }

        // Both listeners are created again on every bind, so each one captures this row's current
        // position groupId and holder.
        view.setOnClickListener(new ActionClickListener(14, holder));
        holder.checkBox.setOnClickListener(new ToggleClickListener(this, groupId, holder, 2));
        return view;
    }
}
