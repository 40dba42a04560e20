/*
 * Checks that the play panel's lyric and preview pages follow the song's clock. The shared setup
 * opens the panel on the lyric page about 0.6 s into a song with a line every 4 s. Each call to
 * the host's later advances time, and the test then reads which line is current and how the
 * preview's two text views are filled and coloured.
 */
package app.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;

import com.cytevia.music.activity.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.model.Sentence;
import app.playback.PlaybackHost;

/**
 * J40: the play panel's lyric page follows playback and highlights the current line; the preview
 * page shows the current line highlighted and the next one.
 */
@RunWith(RobolectricTestRunner.class)
public class LyricPagesTest {
    @After
    public void reset() throws Exception {
        PlaybackHost.reset();
    }

    @Test
    public void theLyricPageScrollsWithPlaybackAndThePreviewShowsTwoLines() throws Exception {
        MainActivity activity = LyricPanel.open().get();
        assertTrue(activity.inPlayPanel);
        assertEquals(1, activity.viewPager.getCurrentItem());
        LyricFragment lyricPage = (LyricFragment) activity.pageFragments.get(1);
        assertEquals(7, lyricPage.lyricView.lyricLines.size());
        assertEquals(0, lyricPage.lyricView.currentIndex);
        assertEquals(Color.YELLOW, lyricPage.lyricView.highlightPaint.getColor());

        // At about 4.6 s (0.6 s + 4 s) the 4 s line has begun, so index 1 is current.
        PlaybackHost.later(4000);
        assertEquals(1, lyricPage.lyricView.currentIndex);
        assertEquals("line 1", ((Sentence) lyricPage.lyricView.lyricLines.get(lyricPage.lyricView.currentIndex)).lyric);

        // The preview page: the current line in the highlight colour, the next one in white.
        activity.viewPager.setCurrentItem(2, false);
        // A short wait lets the preview page be created and filled before its views are read.
        PlaybackHost.later(10);
        LyricsPreviewFragment preview = (LyricsPreviewFragment) activity.pageFragments.get(2);
        assertEquals("line 1", preview.secondLineView.getText().toString());
        assertEquals(Color.YELLOW, preview.secondLineView.getCurrentTextColor());
        assertEquals("line 2", preview.firstLineView.getText().toString());
        assertEquals(Color.WHITE, preview.firstLineView.getCurrentTextColor());
        PlaybackHost.later(4000);
        assertEquals("line 2", preview.firstLineView.getText().toString());
        assertEquals(Color.YELLOW, preview.firstLineView.getCurrentTextColor());
        assertEquals("line 3", preview.secondLineView.getText().toString());
    }
}
