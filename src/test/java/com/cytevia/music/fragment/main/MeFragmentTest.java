/*
 * Checks MainActivity's Me page. Its title shows the library's song count, and each of its three
 * items opens a page into panel_container; with an empty library a toast is shown instead. shown
 * idles PlaybackHost before looking up the panel, so fragment changes made by a click are applied
 * first.
 */
package com.cytevia.music.fragment.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import androidx.fragment.app.Fragment;

import com.cytevia.music.R;
import com.cytevia.music.activity.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import app.music.LibraryTesting;
import app.playback.PlaybackHost;
import app.playlist.DetailContainerFragment;
import app.playlist.LibraryFragment;
import app.playlist.FavouritesFragment;
import app.playlist.PlaylistFragment;

/** J20: the Me page in MainActivity's me_container. */
@RunWith(RobolectricTestRunner.class)
public class MeFragmentTest {
    @After
    public void reset() throws Exception {
        PlaybackHost.reset();
    }

    /**
     * Returns null when no fragment was added, which the empty-library test expects.
     */
    static Fragment shown(MainActivity activity) {
        PlaybackHost.idle();
        return activity.getSupportFragmentManager().findFragmentById(R.id.panel_container);
    }

    @Test
    public void showsTheSongCountAndOpensItsThreePages() throws Exception {
        MainActivity activity = LibraryTesting.startWithSongs();
        MeFragment me = activity.meFragment;
        // startWithSongs gives three songs, and the title is filled asynchronously, hence the
        // wait.
        LibraryTesting.waitFor(() -> me.title.getText().toString().equals("3 songs"));

        activity.findViewById(R.id.item_play).performClick();
        assertTrue(shown(activity) instanceof LibraryFragment);
        // Popping the back stack between clicks lets each item's page be found fresh in the panel.
        activity.getSupportFragmentManager().popBackStack();
        activity.findViewById(R.id.item_favorite).performClick();
        // Favourites sits inside a DetailContainerFragment and is reached through its
        // detailFragment.
        assertTrue(((DetailContainerFragment) shown(activity)).detailFragment instanceof FavouritesFragment);
        activity.getSupportFragmentManager().popBackStack();
        activity.findViewById(R.id.item_playlist).performClick();
        assertTrue(shown(activity) instanceof PlaylistFragment);
    }

    @Test
    public void anEmptyLibrarySaysSoInsteadOfOpening() throws Exception {
        MainActivity activity = PlaybackHost.startMain();
        MeFragment me = activity.meFragment;
        LibraryTesting.waitFor(() -> me.title.getText().toString().equals("No local music"));
        activity.findViewById(R.id.item_play).performClick();
        // Nothing is added to the panel, and the toast repeats the title's text.
        assertNull(shown(activity));
        assertEquals("No local music", ShadowToast.getTextOfLatestToast());
    }
}
