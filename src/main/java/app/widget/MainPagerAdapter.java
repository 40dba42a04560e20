/*
 * Supplies ViewPager2 pages in one of three layouts chosen by type. Type 0 builds three player
 * pages (spectrum, lyrics, lyrics preview) and records each in a SparseArray under its position.
 * Type 1 has one page, the detail fragment its host already holds. Any other type builds four
 * library pages and stores each new fragment in the matching field of a LibraryFragment host.
 * createFragment casts holder according to type, so each type must be given the holder object its
 * branch expects.
 */
package app.widget;

import android.util.SparseArray;

import androidx.fragment.app.Fragment;

import com.cytevia.music.activity.MainActivity;

import app.fragment.PlayerFragment;
import app.player.BaseThemeFragment;
import app.player.LyricFragment;
import app.player.LyricsPreviewFragment;
import app.player.SpectrumFragment;
import app.playlist.AlbumListFragment;
import app.playlist.AllSongsFragment;
import app.playlist.ArtistListFragment;
import app.playlist.DetailContainerFragment;
import app.playlist.FolderFragment;
import app.playlist.LibraryFragment;

public final class MainPagerAdapter extends androidx.viewpager2.adapter.FragmentStateAdapter {
    /**
     * A SparseArray for type 0, a DetailContainerFragment for type 1, and a LibraryFragment for
     * any other type.
     */
    public final Object holder;
    public final int type;

    public MainPagerAdapter(PlayerFragment holder, PlayerFragment fragment, int type) {
        // Pages live in the fragment's child fragment manager and follow its lifecycle.
        super(fragment.getChildFragmentManager(), fragment.getLifecycle());
        this.type = type;
        this.holder = holder;
    }

    public MainPagerAdapter(MainActivity holder, SparseArray holderContainer) {
        // The activity constructor always gives the three-page player layout.
        super(holder.getSupportFragmentManager(), holder.getLifecycle());
        this.type = 0;
        this.holder = holderContainer;
    }

    /**
     * These counts must agree with the positions that createFragment handles.
     */
    @Override
    public final int getItemCount() {
        switch (type) {
            case 0:
                return 3;
            case 1:
                return 1;
            default:
                return 4;
        }
    }

    @Override
    public final Fragment createFragment(int position) {
        switch (type) {
            case 0:
                // Dispatch fragment creation
                BaseThemeFragment themeFragment;
                // Position 0 is the spectrum, 1 the lyrics, and any other the preview; with a
                // count of 3, only position 2 reaches the preview.
                if (position != 0) {
                    if (position != 1) {
                        themeFragment = new LyricsPreviewFragment();
                    } else {
                        themeFragment = new LyricFragment();
                    }
                } else {
                    themeFragment = new SpectrumFragment();
                }

                SparseArray holder0 = (SparseArray) this.holder;
                // put replaces an earlier entry at the same position, so if page 1 is created
                // again, the newer fragment is the one kept.
                holder0.put(position, themeFragment);
                return themeFragment;
            case 1:
                DetailContainerFragment holder1 = (DetailContainerFragment) holder;
                // The same detail fragment instance is returned each time; no new one is built.
                return holder1.detailFragment;
            default:
                LibraryFragment holder2 = (LibraryFragment) holder;

                PlayerFragment fragment;
                switch (position) {
                    case 0:
                        fragment = new AllSongsFragment();
                        holder2.songFragment = (AllSongsFragment) fragment;
                        break;
                    case 1:
                        fragment = new ArtistListFragment();
                        holder2.artistFragment = (ArtistListFragment) fragment;
                        break;
                    case 2:
                        fragment = new AlbumListFragment();
                        holder2.albumFragment = (AlbumListFragment) fragment;
                        break;
                    default:
                        // With a count of 4, only position 3 reaches this branch.
                        fragment = new FolderFragment();
                        holder2.folderFragment = (FolderFragment) fragment;
                }

                return fragment;
        }
    }
}
