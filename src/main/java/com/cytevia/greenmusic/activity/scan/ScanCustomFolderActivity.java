/*
 * File browser that shows folders and audio files, starting from `FileUtil.SD_ROOT`, and lets the
 * user tick entries and send them to `ScanActivity` in the "files" extra. `mTop` holds the path
 * whose parent `listFiles` will show on "back"; tapping a folder sets it to that folder.
 * `SelectFolderAdapter` keeps the shown files and a parallel `selected` array that is replaced
 * together with them. The activity's `isSelectAll` flag and the toolbar title track whether a
 * select-all is in effect.
 */
package com.cytevia.greenmusic.activity.scan;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.cytevia.greenmusic.R;
import com.cytevia.greenmusic.activity.BaseActivity;
import com.cytevia.greenmusic.util.CharacterParser;
import com.cytevia.greenmusic.util.FileUtil;
import com.cytevia.greenmusic.util.SDCard;
import com.cytevia.greenmusic.util.TintUtils;
import com.cytevia.greenmusic.util.Toasts;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

public class ScanCustomFolderActivity extends BaseActivity implements View.OnClickListener {
    public TextView mTop;
    public ListView mList;
    public Toolbar toolbar;

    public SelectFolderAdapter selectFolderAdapter;

    /**
     * Written by the adapter's `changeState` and by each checkbox click. It decides whether the
     * menu action selects or clears everything.
     */
    public boolean isSelectAll = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(2131492897);
        initView();
        initData();
    }

    private void initView() {
        mTop = findViewById(R.id.top);
        mList = findViewById(2131296830);

        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(getString(2131820853));
        toolbar.setNavigationOnClickListener(v -> finish());
        toolbar.inflateMenu(2131623942);
        toolbar.getMenu().findItem(R.id.action_selectall).setIcon(2131230933);
        toolbar.setOnMenuItemClickListener(item -> {
            if (item.getItemId() == R.id.action_selectall) {
                selectFolderAdapter.selectAll();
            }
            return false;
        });

        findViewById(R.id.top_back).setOnClickListener(this);
        findViewById(R.id.action_ok).setOnClickListener(this);
    }

    private void initData() {
        // An empty adapter is attached first so that `listFiles` can call `update` on it.
        selectFolderAdapter = new SelectFolderAdapter(this, new File[0]);
        mList.setAdapter(selectFolderAdapter);
        // `listFiles` shows the folder before the last "/" of its argument. If `SD_ROOT` ends with
        // "/", that is `SD_ROOT` itself; otherwise it is `SD_ROOT`'s parent.
        listFiles(FileUtil.SD_ROOT);
    }

    @Override
    public void onThemeChanged() {
        super.onThemeChanged();
        TintUtils.tintView(findViewById(2131296703), ContextCompat.getColor(this, 2131099744));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_back:
                // `mTop` holds the current folder, so listing from it moves up one level;
                // "/storage/emulated/0/Music" shows "/storage/emulated/0".
                listFiles(mTop.getText().toString());
                break;
            case R.id.action_ok:
                // Directories can be ticked too, so the list may hold folders as well as files.
                // `ArrayList` and `File` are both `Serializable`, which lets the list travel as
                // one extra.
                ArrayList<File> files = selectFolderAdapter.getSelectedFiles();
                if (files.size() > 0) {
                    Intent intent = new Intent();
                    intent.setClass(this, ScanActivity.class);
                    intent.putExtra("files", files);
                    startActivity(intent);
                } else {
                    Toasts.show(this, getString(2131820852));
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Exits once mTop is SD_ROOT without its trailing slash, the top level, or one of its
        // ancestors; otherwise it moves up one folder.
        String top = mTop.getText().toString();
        if (top.equals("/") || FileUtil.SD_ROOT.startsWith(top + "/")) {
            super.onBackPressed();
            return;
        }
        listFiles(top);
    }

    public void listFiles(String currPath) {
        // Null or empty input leaves the view unchanged.
        if (TextUtils.isEmpty(currPath))
            return;
        // Drops everything from the last "/": "/a/b" becomes "/a", and "/a" becomes "", which is
        // replaced by the root "/".
        String path = currPath.substring(0, currPath.lastIndexOf("/"));
        if (TextUtils.isEmpty(path)) {
            path = "/";
        }
        File[] files = acceptMusicFiles(new File(path));
        // `mTop` only changes when the parent has visible entries. An empty or unreadable folder
        // instead shows the storage roots, leaving `mTop` as it was.
        if (files.length > 0) {
            mTop.setText(path);
            selectFolderAdapter.update(files);
        } else {
            //表明已经到了根目录
            File sdCardPath = SDCard.findSdCardPath(this);
            // Without a detected SD card the list is left as it was.
            if (sdCardPath != null) {
                File[] allStorageFiles = getAllStorageFiles(new String[]{sdCardPath.getAbsolutePath()});
                selectFolderAdapter.update(allStorageFiles);
            }
        }
    }

    /**
     * Returns one more entry than it is given: `SD_ROOT` first, then each given path in order,
     * e.g. {"/x"} gives [SD_ROOT, "/x"].
     */
    public final File[] getAllStorageFiles(String[] sdCard) {
        int length = sdCard.length + 1;
        File[] sdCardFiles = new File[length];
        sdCardFiles[0] = new File(FileUtil.SD_ROOT);
        for (int i = 1; i < length; i++) {
            sdCardFiles[i] = new File(sdCard[i - 1]);
        }
        return sdCardFiles;
    }

    public final File[] acceptMusicFiles(File path) {
        // A null folder yields an empty array rather than null, so callers can read `length`
        // directly.
        if (path == null) {
            return new File[0];
        }
        // Directories are always kept so the user can descend. Files are kept only for the listed
        // extensions, matched on the lower-cased name.
        File[] files = path.listFiles(pathname -> {
            if (pathname.isDirectory()) {
                return true;
            }
            String name = pathname.getName().toLowerCase();
            return name.endsWith(".mp3") || name.endsWith(".flac") ||
                    name.endsWith(".ape") || name.endsWith(".midi") ||
                    name.endsWith(".wav") || name.endsWith(".aac");
        });
        if (files != null) {
            // Directories sort before files. Within each group, entries are ordered by
            // `CharacterParser.getCompareStr` of the lower-cased names.
            Arrays.sort(files, (o1, o2) -> {
                String lowerName1 = o1.getName().toLowerCase();
                String lowerName2 = o2.getName().toLowerCase();
                if (o1.isDirectory() && o2.isDirectory()) {
                    return CharacterParser.getInstance().getCompareStr(lowerName1)
                            .compareTo(CharacterParser.getInstance()
                                    .getCompareStr(lowerName2));
                } else if (o1.isDirectory()) {
                    return -1;
                } else if (o2.isDirectory()) {
                    return 1;
                }
                return CharacterParser.getInstance().getCompareStr(lowerName1)
                        .compareTo(CharacterParser.getInstance()
                                .getCompareStr(lowerName2));
            });
        } else {
            // `listFiles` returns null when the path is not a readable directory; an empty array
            // keeps callers free of null checks.
            files = new File[0];
        }
        return files;
    }

    public class SelectFolderAdapter extends BaseAdapter {
        public Context context;

        public File[] files;

        /**
         * One flag per entry of `files` at the same index; the two arrays are always replaced
         * together so their lengths match.
         */
        public boolean[] selected;

        public SelectFolderAdapter(Context context, File[] files) {
            this.context = context;
            this.files = files;
            this.selected = new boolean[files.length];
        }

        @Override
        public int getCount() {
            return files.length;
        }

        public void update(File[] files) {
            this.files = files;
            selected = new boolean[files.length];
            // A new listing starts with nothing ticked and the menu title reset.
            changeState(false);
        }

        public void selectAll() {
            if (isSelectAll) {
                changeState(false);
            } else {
                changeState(true);
            }
        }

        /**
         * The parameter shadows the activity field, hence the explicit
         * `ScanCustomFolderActivity.this` when storing it.
         */
        public final void changeState(boolean isSelectAll) {
            if (isSelectAll) {
                toolbar.getMenu().findItem(R.id.action_selectall).setTitle(getString(2131820650));
                Arrays.fill(selected, true);
                ScanCustomFolderActivity.this.isSelectAll = true;
            }else {
                toolbar.getMenu().findItem(R.id.action_selectall).setTitle(getString(2131820866));
                Arrays.fill(selected, false);
                ScanCustomFolderActivity.this.isSelectAll = false;
            }
            notifyDataSetChanged();
        }

        public ArrayList<File> getSelectedFiles() {
            ArrayList<File> selectedFiles = new ArrayList<>();
            // Collects files whose index is ticked, in display order.
            for (int i = 0, size = selected.length; i < size; i++) {
                if (selected[i]) {
                    selectedFiles.add(files[i]);
                }
            }
            return selectedFiles;
        }

        @Override
        public File getItem(int position) {
            return files[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if (convertView == null) {
                convertView = View.inflate(context, 2131493031, null);
                holder = new ViewHolder();
                holder.name = convertView.findViewById(R.id.txtName);
                holder.icon = convertView.findViewById(R.id.imgIcon);
                holder.fileCheckBox = convertView.findViewById(R.id.fileCheckBox);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            final File file = getItem(position);
            holder.name.setText(file.getName());
            if (file.isDirectory()) {
                holder.icon.setImageResource(2131230929);
            } else {
                holder.icon.setImageResource(2131230930);
            }
            // Set on every bind because a recycled row keeps the checked state of the entry it
            // showed before.
            if (selected[position]) {
                holder.fileCheckBox.setChecked(true);
            } else {
                holder.fileCheckBox.setChecked(false);
            }
            final ViewHolder finalHolder = holder;
            // Tapping a folder descends into it and clears the selection through `update`. Tapping
            // a file routes through the checkbox so both paths share the toggle logic below.
            convertView.setOnClickListener(v -> {
                if (file.isDirectory()) {
                    mTop.setText(file.getAbsolutePath());
                    update(acceptMusicFiles(file));
                } else {
                    finalHolder.fileCheckBox.performClick();
                }
            });
            holder.fileCheckBox.setOnClickListener(v -> {
                // Untoggling any single row ends the "all selected" mode and restores the title,
                // but keeps the other ticks.
                if (ScanCustomFolderActivity.this.isSelectAll) {
                    toolbar.getMenu().findItem(R.id.action_selectall).setTitle(getString(2131820866));
                    ScanCustomFolderActivity.this.isSelectAll = false;
                }
                // `performClick` on a CheckBox already flips it before this listener runs, so the
                // state is set explicitly to the inverse of the stored flag, making `selected` the
                // source of truth.
                if (selected[position]) {
                    finalHolder.fileCheckBox.setChecked(false);
                } else {
                    finalHolder.fileCheckBox.setChecked(true);
                }
                selected[position] = finalHolder.fileCheckBox.isChecked();
            });
            return convertView;
        }

        public class ViewHolder {
            public TextView name;
            public ImageView icon;
            public CheckBox fileCheckBox;
        }
    }
}
