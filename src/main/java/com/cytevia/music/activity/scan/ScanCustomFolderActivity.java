/*
 * Lets the user browse folders and pick several to scan. loadFolder lists the folders inside the
 * parent of the path it gets, puts them into fileAdapter and shows that parent in pathText. The
 * back button and the system back key move up by passing the shown path back in. When a level has
 * no readable folders, the code gathers likely storage locations from environment variables,
 * /proc/mounts, SdCardFinder's path list and Android storage APIs, picks one as the SD card and
 * offers it next to the storage root. The scan button sends every checked entry to ScanActivity;
 * fileAdapter.files and fileAdapter.checked must be the same length because onClick indexes both.
 */
package com.cytevia.music.activity.scan;

import androidx.core.content.ContextCompat;

import listener.MenuItemListener;
import listener.NavigationClickListener;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import app.listener.BaseThemeActivity;

import com.cytevia.music.R;

import app.ui2.AppUtils;
import app.ui2.FileUtils;
import util.SdCardFinder;
import app.ui2.ThemeTint;

import sort.FileComparator;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashSet;

import helper.FileListAdapter;
import helper.FolderFilter;

public class ScanCustomFolderActivity extends BaseThemeActivity implements View.OnClickListener {
    public static final int DEFAULT_MODE = 0;
    
    public Toolbar toolbar;
    public TextView pathText;
    public ListView folderListView;
    public boolean pendingScan;
    public FileListAdapter fileAdapter;
    
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_custom_scan_folder);
        pathText = (TextView) findViewById(R.id.path_text);
        folderListView = (ListView) findViewById(R.id.folder_list_view);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.scan_custom_folder));
        toolbar.setNavigationOnClickListener(new NavigationClickListener(9, this));
        toolbar.inflateMenu(R.menu.menu_file_manager);
        toolbar.getMenu().findItem(R.id.menu_back).setIcon(R.drawable.ic_mdi_arrow_back_white_24dp);
        toolbar.setOnMenuItemClickListener(new MenuItemListener(4, this));
        findViewById(R.id.back_btn).setOnClickListener(this);
        findViewById(R.id.scan_btn).setOnClickListener(this);
        // Starts with no entries; loadFolder replaces files and checked together.
        fileAdapter = new FileListAdapter(this, this, new File[0]);
        folderListView.setAdapter(fileAdapter);
        // Because the parent is listed, a root of /storage/emulated/0 first shows
        // /storage/emulated, with the root itself as a checkable entry.
        loadFolder(FileUtils.externalStorageRoot);
    }
    
    /**
     * loadFolder shows the parent of its argument, so passing the current path moves one level up.
     * Back leaves once the shown path is the storage root or one of its ancestors.
     */
    @Override
    public final void onBackPressed() {
        // Leave once the shown folder is the storage root or above it, else go one level up
        String shown = pathText.getText().toString();
        if (shown.equals("/") || FileUtils.externalStorageRoot.startsWith(shown + "/")) {
            super.onBackPressed();
        } else {
            // With /storage/emulated/0/Music shown and root /storage/emulated/0, the test fails
            // and this lists /storage/emulated/0.
            loadFolder(shown);
        }
    }
    
    @Override
    public final void onBackgroundRefresh() {
        ThemeTint.setViewBackground(findViewById(R.id.launch_layout),
                ContextCompat.getColor(this, R.color.background_light));
    }
    
    /** Shows the folders inside the parent of the given path. */
    public final void loadFolder(String path) {
        // An empty or null path leaves the screen unchanged.
        if (TextUtils.isEmpty(path)) {
            return;
        }
        // The path must contain a slash. "/storage/emulated/0" gives "/storage/emulated", while
        // "/sdcard" gives an empty string, which becomes "/".
        String parent = path.substring(0, path.lastIndexOf("/"));
        if (TextUtils.isEmpty(parent)) {
            parent = "/";
        }
        // listFiles returns null when parent is not a readable directory or on an I/O error. That
        // case is turned into an empty array below.
        File[] files = new File(parent).listFiles(new FolderFilter());
        if (files != null) {
            Arrays.sort(files, new FileComparator(2));
        } else {
            files = new File[0];
        }
        // Only a non-empty listing updates the screen, so pathText keeps the last folder that had
        // entries.
        if (files.length > 0) {
            pathText.setText(parent);
            fileAdapter.files = files;
            // A new array sized to files clears earlier checks and keeps both arrays the same
            // length for onClick.
            fileAdapter.checked = new boolean[files.length];
            fileAdapter.updateSelection(false);
        } else {
            // Nothing readable here: offer the internal storage root and the removable SD card instead
            LinkedHashSet<File> candidates = new LinkedHashSet<>();
            String secondaryStorage = System.getenv("SECONDARY_STORAGE");
            if (!TextUtils.isEmpty(secondaryStorage)) {
                SdCardFinder.addCandidate(secondaryStorage, null, candidates);
            }
            String externalSdcardStorage = System.getenv("EXTERNAL_SDCARD_STORAGE");
            if (!TextUtils.isEmpty(externalSdcardStorage)) {
                SdCardFinder.addCandidate(externalSdcardStorage, null, candidates);
            }
            // Mount points whose device, path and file system look like an SD card
            ArrayList<File> mountedDirs = new ArrayList<>();
            BufferedReader reader = null;
            try {
                // Each /proc/mounts line holds the device, mount point and file system type
                // separated by spaces. Only the first three fields are used.
                reader = new BufferedReader(new FileReader("/proc/mounts"));
                String line;
                while ((line = reader.readLine()) != null) {
                    Log.d("SDCard", "\nMounts line: " + line);
                    String[] parts = line.split(" ");
                    String device = parts[0];
                    String mountPoint = parts[1];
                    String fileSystem = parts[2];
                    // A mount point is kept only when all five tests pass. Devices whose name
                    // contains mtdblock are always skipped.
                    if (SdCardFinder.devicePattern.matcher(device).matches()
                            && SdCardFinder.mountPointPattern.matcher(mountPoint).matches()
                            && SdCardFinder.fileSystemPattern.matcher(fileSystem).matches()
                            && !device.contains("mtdblock")
                            && !SdCardFinder.excludedMountPattern.matcher(mountPoint).matches()) {
                        SdCardFinder.addCandidate(mountPoint, null, mountedDirs);
                    }
                }
            } catch (IOException e) {
                // unreadable mount table, go on with the other candidates
            } finally {
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException e) {
                        // ignore
                    }
                }
            }
            if (!mountedDirs.isEmpty()) {
                // Mount-table hits go in after the environment-variable paths.
                SdCardFinder.addCandidates(candidates, mountedDirs.toArray(new File[mountedDirs.size()]));
            }
            String[] knownPaths = SdCardFinder.knownPaths;
            // Exactly the first 34 entries of knownPaths are tried, so the array must hold at
            // least that many.
            for (int i = 0; i < 34; i++) {
                SdCardFinder.addCandidate(knownPaths[i], null, candidates);
            }
            Log.d("SDCard", "Environment.getExternalStorageDirectory():");
            SdCardFinder.addCandidate(null, SdCardFinder.toStorageRoot(Environment.getExternalStorageDirectory()),
                    candidates);
            Log.d("SDCard", "context.getExternalFilesDir(null):");
            SdCardFinder.addCandidate(null, SdCardFinder.toStorageRoot(getExternalFilesDir(null)), candidates);
            Log.d("SDCard", "ContextCompat.getExternalFilesDirs(context, null):");
            int sdkInt = Build.VERSION.SDK_INT;
            // From API 19 ContextCompat returns a directory on each external storage volume; below
            // that only the primary volume's directory is used.
            SdCardFinder.addCandidates(candidates,
                    sdkInt >= 19 ? ContextCompat.getExternalFilesDirs(this, null) : new File[]{getExternalFilesDir(null)});
            Log.d("SDCard", "ContextCompat.getExternalCacheDirs(context):");
            SdCardFinder.addCandidates(candidates,
                    sdkInt >= 19 ? ContextCompat.getExternalCacheDirs(this) : new File[]{getExternalCacheDir()});
            // The parent of the public Music directory is the primary storage root.
            SdCardFinder.addCandidate(null,
                    Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC).getParentFile(),
                    candidates);
            String externalStorage = System.getenv("EXTERNAL_STORAGE");
            if (!TextUtils.isEmpty(externalStorage)) {
                SdCardFinder.addCandidate(externalStorage, null, candidates);
            }
            File sdCard = null;
            // A labelled block: break search jumps past the remaining checks as soon as sdCard is
            // set. If candidates is empty, sdCard stays null.
            search: {
                if (candidates.isEmpty()) {
                    Log.w("SDCard", "No removable microSD card found.");
                } else {
                    Log.i("SDCard", "\nFound potential removable storage locations: " + candidates);
                    // The per-file checks exist only from API 21. The first removable candidate
                    // wins. Emulated ones are removed so the final pick cannot take them. Paths
                    // not on a storage device throw IllegalArgumentException and stay in the set.
                    if (sdkInt >= 21) {
                        Iterator<File> iterator = candidates.iterator();
                        while (iterator.hasNext()) {
                            File candidate = iterator.next();
                            try {
                                if (Environment.isExternalStorageRemovable(candidate)) {
                                    Log.i("SDCard", candidate.getPath() + " is removable external storage");
                                    sdCard = candidate;
                                    break search;
                                }
                                if (Environment.isExternalStorageEmulated(candidate)) {
                                    Log.d("SDCard", "Removing emulated external storage dir " + candidate);
                                    iterator.remove();
                                }
                            } catch (IllegalArgumentException e) {
                                Log.d("SDCard", "isRemovable(" + candidate.getPath() + "): not a valid storage device.",
                                        e);
                            }
                        }
                    }
                    File externalStorageDirectory = Environment.getExternalStorageDirectory();
                    Log.d("SDCard",
                            "findSDCardPath: getExternalStorageDirectory = " + externalStorageDirectory.getPath());
                    // These checks look at primary storage only. Emulated primary storage is
                    // dropped from the candidates.
                    if (Environment.isExternalStorageRemovable()) {
                        if (candidates.contains(externalStorageDirectory)) {
                            Log.d("SDCard", "Using externalStorage dir " + externalStorageDirectory);
                            sdCard = externalStorageDirectory;
                            break search;
                        }
                    } else if (Environment.isExternalStorageEmulated()) {
                        Log.d("SDCard", "Removing emulated external storage dir " + externalStorageDirectory);
                        candidates.remove(externalStorageDirectory);
                    }
                    if (!candidates.isEmpty()) {
                        Log.d("SDCard", "No definitive path to SD card; taking the first realistic candidate.");
                        // Last resort: the earliest candidate still left, in insertion order.
                        sdCard = candidates.iterator().next();
                    }
                }
            }
            // If nothing is found, the adapter and pathText keep what they showed before.
            if (sdCard != null) {
                String sdCardPath = sdCard.getAbsolutePath();
                // Offers exactly two entries, the storage root and the card. checked is sized to
                // match, and pathText is left as it was.
                File[] roots = {new File(FileUtils.externalStorageRoot), new File(sdCardPath)};
                fileAdapter.files = roots;
                fileAdapter.checked = new boolean[2];
                fileAdapter.updateSelection(false);
            }
        }
    }
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.scan_btn: {
                ArrayList<File> files = new ArrayList<>();
                // Entries are collected in list order, by index into both adapter arrays.
                int length = fileAdapter.checked.length;
                for (int i = 0; i < length; i++) {
                    if (fileAdapter.checked[i]) {
                        files.add(fileAdapter.files[i]);
                    }
                }
                if (files.size() > 0) {
                    Intent intent = new Intent();
                    intent.setClass(this, ScanActivity.class);
                    // ArrayList is Serializable, so the list travels as one extra that
                    // ScanActivity reads in onNewIntent.
                    intent.putExtra("files", files);
                    startActivity(intent);
                } else {
                    AppUtils.showToast(this, getString(R.string.not_select_path));
                }
            }
            break;
            case R.id.back_btn:
                // Unlike system back, this never leaves the screen. At "/" the parent is "/"
                // again, so it stays there.
                loadFolder(pathText.getText().toString());
                break;
        }
    }
}
