/*
 * One AsyncTask subclass does every library-screen load. The constructor fixes kind and owner, and
 * each callback casts owner to the screen type of that kind. onPreExecute prepares the views on
 * the UI thread. doInBackground builds the data from MusicRepository and its MusicLibrary store
 * off the UI thread. onPostExecute casts that result back and installs it. onFileScanned publishes
 * progress, which onProgressUpdate always reads as a File for a ConfirmFragment owner. appContext
 * is set before the background step, so the post step can still broadcast after the fragment has
 * gone.
 */
package app.task;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.animation.AnimationUtils;

import com.cytevia.music.R;
import com.cytevia.music.activity.scan.CustomFolderActivity;
import com.cytevia.music.fragment.main.MeFragment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.TreeMap;

import app.listener.MediaListAdapter;
import app.model.AlbumCountEntry;
import app.model.Music;
import app.model.SearchResult;
import app.model.SongCountEntry;
import app.music.MusicRepository;
import app.playback.MediaScanner;
import app.playlist.AlbumListFragment;
import app.playlist.ArtistListFragment;
import app.playlist.ChecklistFragment;
import app.playlist.ConfirmFragment;
import app.playlist.FolderFragment;
import app.playlist.PlaylistFragment;
import app.playlist.SongSelectAdapter;
import app.ui.button.SortComparator;
import app.ui2.AppUtils;
import app.util.MusicLibrary;
import app.widget.FolderAdapter;
import callbacks.Dispatcher;

/**
 * Background loads of the library screens, one task class for all of them, chosen by kind:
 * 0 CustomFolderActivity's folder list, 1 albums, 2 artists, 3 folders, 4 playlists, 5 the songs
 * of the playlist picker, 6 the media scan of ConfirmFragment, 7 the counts of MeFragment.
 * doInBackground queries, onPostExecute binds the owner's views when it is still shown.
 */
public final class LoadTask extends AsyncTask {
    /**
     * Selects the branch in every callback. In doInBackground and onPostExecute, any value other
     * than 0 to 6 falls to the MeFragment default branch. onPreExecute acts only on 6 and 7.
     */
    public final int kind;
    /**
     * Cast to a different type in each branch, so a kind paired with the wrong screen fails with a
     * ClassCastException.
     */
    public final Object owner;
    /**
     * Set only by onPreExecute for kind 6 and left null for every other kind. The application
     * context stays valid after the fragment detaches.
     */
    public Context appContext;

    public LoadTask(int kind, Object owner) {
        this.kind = kind;
        this.owner = owner;
    }

    /**
     * Reports a file found by the scan of kind 6.
     */
    public static void onFileScanned(LoadTask task, File file) {
        // publishProgress is protected, so this static helper lets code outside the task report a
        // file. Each call later runs onProgressUpdate on the UI thread with the file as values[0].
        task.publishProgress(file);
    }

    @Override
    public final void onPreExecute() {
        // Runs on the UI thread before doInBackground starts, so the views are already in the
        // scanning state when the first progress arrives.
        if (kind == 6) {
            ConfirmFragment fragment = (ConfirmFragment) owner;
            // While false, the import button is ignored and back is swallowed by ScanActivity.
            fragment.canSubmit = false;
            fragment.actionButton.setText(fragment.getString(R.string.scanning));
            fragment.titleText.setText("");
            fragment.imageView.startAnimation(AnimationUtils.loadAnimation(fragment.getContext(), R.anim.scanning));
            // Taken now, while the fragment is attached, because getContext can return null by the
            // time onPostExecute runs.
            appContext = fragment.getContext().getApplicationContext();
        } else if (kind == 7) {
            MeFragment fragment = (MeFragment) owner;
            fragment.title.setText(fragment.getString(R.string.scanning_music));
        }
    }

    @Override
    public final Object doInBackground(Object[] params) {
        MusicRepository repository = MusicRepository.getInstance();
        MusicLibrary library = (MusicLibrary) repository.store;
        switch (kind) {
            case 0: {
                CustomFolderActivity activity = (CustomFolderActivity) owner;
                // The library's folders, with the saved scan choices laid over them.
                HashMap folders = repository.getFolders(activity);
                if (folders == null) {
                    return null;
                }
                // putAll replaces each library entry with the saved one under the same key, and
                // adds any saved entry the library lacks.
                folders.putAll(AppUtils.getPathFilters(activity));
                // Unlike kind 3 this array is not sorted, so it keeps HashMap iteration order.
                return folders.values().toArray(new SearchResult[folders.size()]);
            }
            case 1: {
                AlbumListFragment fragment = (AlbumListFragment) owner;
                ArrayList albums = new ArrayList();
                // countBy with false groups by album, and the TreeMap yields the entries in name
                // order.
                for (Object entry : countBy(library.querySongs(1, fragment.getContext(), null), false).entrySet()) {
                    SongCountEntry album = new SongCountEntry();
                    album.name = (String) ((java.util.Map.Entry) entry).getKey();
                    album.count = (Integer) ((java.util.Map.Entry) entry).getValue();
                    albums.add(album);
                }
                return albums;
            }
            case 2: {
                ArtistListFragment fragment = (ArtistListFragment) owner;
                ArrayList artists = new ArrayList();
                for (Object entry : countBy(library.querySongs(1, fragment.getContext(), null), true).entrySet()) {
                    AlbumCountEntry artist = new AlbumCountEntry();
                    artist.name = (String) ((java.util.Map.Entry) entry).getKey();
                    artist.count = (Integer) ((java.util.Map.Entry) entry).getValue();
                    artists.add(artist);
                }
                return artists;
            }
            case 3: {
                FolderFragment fragment = (FolderFragment) owner;
                HashMap folders = repository.getFolders(fragment.getContext());
                if (folders == null) {
                    return null;
                }
                // The array is sized after the lookup, so it holds exactly the folders returned.
                SearchResult[] shown = (SearchResult[]) folders.values().toArray(new SearchResult[folders.size()]);
                Arrays.sort(shown, new Comparator() {
                    @Override
                    public int compare(Object a, Object b) {
                        // Case is ignored, so "music" sorts before "Podcasts", although plain
                        // compareTo would put "Podcasts" first.
                        return ((SearchResult) a).keyword.compareToIgnoreCase(((SearchResult) b).keyword);
                    }
                });
                return shown;
            }
            case 4: {
                PlaylistFragment fragment = (PlaylistFragment) owner;
                // The store's own list: creating, renaming and deleting change it in place.
                return repository.playlists.queryPlaylists(fragment.getContext());
            }
            case 5: {
                ChecklistFragment fragment = (ChecklistFragment) owner;
                ArrayList songs = library.querySongs(1, fragment.getContext(), null);
                Collections.sort(songs, new SortComparator(1, "title"));
                return songs;
            }
            case 6: {
                ConfirmFragment fragment = (ConfirmFragment) owner;
                Context context = fragment.getContext();
                // Without a file list the whole media store is imported; with one, only those
                // files and folders are read, each reported as progress.
                if (fragment.loadedItems == null) {
                    return repository.scanMusic(context).count;
                }
                MediaScanner scanner = new MediaScanner(context);
                // The scanner is stored on the fragment before scanning starts, so the fragment
                // can reach the running scan.
                fragment.taskState = scanner;
                scanner.listener = new Dispatcher(6, this);
                // Collects the label of every saved filter marked selected, and hands the set to
                // the scanner before any directory is read.
                HashSet excluded = new HashSet();
                for (Object folder : AppUtils.getPathFilters(context).values()) {
                    if (((SearchResult) folder).selected) {
                        excluded.add(((SearchResult) folder).label);
                    }
                }
                scanner.excludedDirs = excluded;
                for (Object file : fragment.loadedItems) {
                    // Checked before each listed item, so a cancel takes effect at the next
                    // top-level file or folder.
                    if (scanner.cancelled) {
                        break;
                    }
                    scanner.scanDirectory((File) file);
                }
                // A cancelled scan inserts nothing and reports 0. Otherwise onPostExecute formats
                // the insertSongs count into scan_result.
                return scanner.cancelled ? 0 : library.insertSongs(context, scanner.songs);
            }
            default: {
                MeFragment fragment = (MeFragment) owner;
                // MeFragment supplies its context through getHostContext, not getContext.
                return library.querySongs(1, fragment.getHostContext(), null);
            }
        }
    }

    /**
     * Song count per album (or per artist), ordered by name.
     */
    public static TreeMap countBy(ArrayList songs, boolean byArtist) {
        // String keys sort case-sensitively, so "Zed" comes before "abba". For albums A, B, A and
        // one null, the result is {""=1, "A"=2, "B"=1}.
        TreeMap counts = new TreeMap();
        for (Object song : songs) {
            String name = byArtist ? ((Music) song).artist : ((Music) song).album;
            if (name == null) {
                // Songs with no name are counted under the empty string, which sorts first.
                name = "";
            }
            Integer count = (Integer) counts.get(name);
            // The first song of a name stores 1, and each later one adds 1 to the stored count.
            counts.put(name, count == null ? 1 : count + 1);
        }
        return counts;
    }

    @Override
    public final void onProgressUpdate(Object[] values) {
        ConfirmFragment fragment = (ConfirmFragment) owner;
        // The create item is disabled on every reported file and is enabled again only in the kind
        // 6 branch of onPostExecute.
        fragment.toolbar.getMenu().findItem(R.id.action_create).setEnabled(false);
        fragment.titleText.setText(((File) values[0]).getName());
    }

    @Override
    public final void onPostExecute(Object data) {
        switch (kind) {
            case 0: {
                CustomFolderActivity activity = (CustomFolderActivity) owner;
                // A null result (no folders) or a finishing activity leaves the list as it was.
                if (data != null && !activity.isFinishing()) {
                    activity.folderListView.setAdapter(new FolderAdapter(activity, (SearchResult[]) data));
                }
                return;
            }
            case 1: {
                AlbumListFragment fragment = (AlbumListFragment) owner;
                // Once detached, the fragment's views are not shown, so the result is dropped.
                if (!fragment.isAdded()) {
                    return;
                }
                fragment.allItems = (ArrayList) data;
                // Both fields hold the same list until something replaces visibleItems.
                fragment.visibleItems = fragment.allItems;
                fragment.adapter = new MediaListAdapter(1, fragment);
                fragment.listView.setAdapter(fragment.adapter);
                fragment.listView.setOnItemClickListener(fragment);
                fragment.footerView.setCount(R.plurals.number_of_albums, fragment.visibleItems.size());
                return;
            }
            case 2: {
                ArtistListFragment fragment = (ArtistListFragment) owner;
                if (!fragment.isAdded()) {
                    return;
                }
                fragment.allArtists = (ArrayList) data;
                fragment.shownArtists = fragment.allArtists;
                fragment.artistAdapter = new MediaListAdapter(2, fragment);
                fragment.artistList.setAdapter(fragment.artistAdapter);
                fragment.artistList.setOnItemClickListener(fragment);
                fragment.countFooter.setCount(R.plurals.artists_count, fragment.shownArtists.size());
                return;
            }
            case 3: {
                FolderFragment fragment = (FolderFragment) owner;
                // A null result comes from getFolders finding no folders; the list keeps its old
                // state.
                if (!fragment.isAdded() || data == null) {
                    return;
                }
                fragment.allFolders = (SearchResult[]) data;
                fragment.shownFolders = fragment.allFolders;
                fragment.folderAdapter = new MediaListAdapter(3, fragment);
                fragment.folderList.setAdapter(fragment.folderAdapter);
                fragment.folderList.setOnItemClickListener(fragment);
                fragment.countFooter.setCount(R.plurals.folders_count, fragment.shownFolders.length);
                return;
            }
            case 4: {
                PlaylistFragment fragment = (PlaylistFragment) owner;
                if (!fragment.isAdded()) {
                    return;
                }
                fragment.playlists = (ArrayList) data;
                // This adapter kind fills the count footer itself.
                fragment.playlistAdapter = new MediaListAdapter(fragment);
                fragment.listView.setAdapter(fragment.playlistAdapter);
                return;
            }
            case 5: {
                ChecklistFragment fragment = (ChecklistFragment) owner;
                if (!fragment.isAdded()) {
                    return;
                }
                fragment.selectedItems = (ArrayList) data;
                fragment.adapter = new SongSelectAdapter(fragment);
                fragment.listView.setAdapter(fragment.adapter);
                ChecklistFragment.updateCountText(fragment, 0);
                return;
            }
            case 6: {
                ConfirmFragment fragment = (ConfirmFragment) owner;
                // Left mid-import: the views are gone, but the lists still reload.
                if (!fragment.isAdded()) {
                    // getContext would be null here, so the context captured in onPreExecute sends
                    // the reload.
                    appContext.sendBroadcast(new Intent("com.cytevia.greenmusic.RELOAD_MUSIC"));
                    return;
                }
                fragment.imageView.clearAnimation();
                fragment.canSubmit = true;
                // The item disabled by onProgressUpdate is enabled again here.
                fragment.toolbar.getMenu().findItem(R.id.action_create).setEnabled(true);
                // The button text doubles as state: ConfirmFragment.onClick finishes on this text.
                fragment.name = fragment.getString(R.string.music_detail);
                fragment.actionButton.setText(fragment.name);
                // data is the Integer count returned by the kind 6 branch of doInBackground.
                fragment.subtitle = fragment.getString(R.string.scan_result, (Integer) data);
                fragment.titleText.setText(fragment.subtitle);
                // Every list reloads with the new songs.
                fragment.getContext().sendBroadcast(new Intent("com.cytevia.greenmusic.RELOAD_MUSIC"));
                return;
            }
            default: {
                MeFragment fragment = (MeFragment) owner;
                if (!fragment.isAdded()) {
                    return;
                }
                ArrayList songs = (ArrayList) data;
                // An empty library shows empty_local_music in the title, which MeFragment reads as
                // "nothing to open".
                if (songs.isEmpty()) {
                    fragment.title.setText(fragment.getString(R.string.empty_local_music));
                } else {
                    // The size picks the plural form and is passed again as the format argument,
                    // for example "12 songs" for 12.
                    fragment.title.setText(fragment.getResources().getQuantityString(R.plurals.songs_count, songs.size(), songs.size()));
                }
            }
        }
    }
}
