/*
 * Tests the spectrum page of the play panel with a shadowed Visualizer. The first test grants the
 * recording permission, starts playback, opens the page and feeds a hand-made FFT. It then checks
 * the magnitudes, the rectangles drawn for one bar, and how the visualizer is let go on stop and
 * created again on play. The second test starts without the permission and checks the request, the
 * toast on a denial and the visualizer created after a grant. Each test leaves the host reset by
 * the shared teardown.
 */
package app.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.cytevia.greenmusic.view.SpectraView;
import com.cytevia.music.R;
import com.cytevia.music.activity.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVisualizer;

import java.util.concurrent.TimeUnit;

import app.playback.PlaybackHost;

/**
 * The play panel's spectrum page (pager page 0): the Visualizer on the player's audio session and
 * the bars drawn from its FFT data.
 */
@RunWith(RobolectricTestRunner.class)
public class SpectrumFragmentTest {
    /**
     * The application, used to grant permissions on its shadow and to look up the expected toast
     * text.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void reset() throws Exception {
        PlaybackHost.reset();
    }

    /**
     * The library holds one 20 s song.
     */
    private static MainActivity start() throws Exception {
        PlaybackHost.library(1, 20);
        return PlaybackHost.startMain();
    }

    /** Opens the play panel from the mini player and turns to the spectrum page. */
    private static SpectrumFragment openSpectrumPage(MainActivity activity) {
        activity.findViewById(R.id.media_control_view).performClick();
        // The panel slides open only as frames are drawn, so 600 ms of frames run before the page
        // is read.
        PlaybackHost.frames(activity, 600);
        assertTrue(activity.inPlayPanel);
        activity.viewPager.setCurrentItem(0, false);
        PlaybackHost.idle();
        return (SpectrumFragment) activity.pageFragments.get(0);
    }

    @Test
    public void theSpectrumPageDrawsBarsFromTheVisualizersFft() throws Exception {
        // The permission is granted before start, so the page can create its visualizer as soon as
        // it is shown.
        shadowOf(app).grantPermissions("android.permission.RECORD_AUDIO");
        MainActivity activity = start();
        activity.findViewById(R.id.panel_play_pause).performClick();
        PlaybackHost.idle();
        assertTrue(activity.playerController.isPlaying());
        // the page, reached while a song plays, starts its visualizer as it connects
        SpectrumFragment page = openSpectrumPage(activity);
        assertNotNull(page.visualizer);
        assertTrue(page.visualizer.getEnabled());
        // A capture of 256 bytes holds 128 bins, each a pair of real and imaginary bytes.
        assertEquals(256, page.visualizer.getCaptureSize());

        // bin i: real part i / 2, imaginary 0; bin 100: 3 + 4i
        ShadowVisualizer visualizer = Shadow.extract(page.visualizer);
        visualizer.setSource(new ShadowVisualizer.VisualizerSource() {
            @Override
            public int getFft(byte[] fft) {
                for (int i = 0; i < 128; i++) {
                    fft[2 * i] = (byte) (i / 2);
                }
                // Index 200 is the real part of bin 100 and overwrites the 50 the loop put there.
                fft[200] = 3;
                fft[201] = 4;
                return 0;
            }
        });
        // Delivers one capture to the page's listener, which fills the magnitude buffer.
        visualizer.triggerDataCapture();
        assertSame(page.magnitudeBuffer, page.spectraView.fft);
        // For bin 100 the magnitude is sqrt(3² + 4²) = 5.
        assertEquals(5f, page.magnitudeBuffer[100], 0f);
        // For bin 127 the real part is 127 / 2, which is 63 by integer division, and the magnitude
        // is also 63.
        assertEquals(63f, page.magnitudeBuffer[127], 0f);

        SpectraView view = page.spectraView;
        Canvas canvas = new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888));
        view.draw(canvas);
        ShadowCanvas drawn = Shadow.extract(canvas);
        // four rectangles a slot: the bar, its reflection and their two caps
        assertEquals(4 * view.mSpectraNum, drawn.getRectPaintHistoryCount());
        int slot = 40;
        // Each slot draws four rectangles and the bar comes first, so slot 40's bar is rectangle
        // 160.
        ShadowCanvas.RectPaintHistoryEvent bar = drawn.getDrawnRect(4 * slot);
        // Slot 40 holds 40 / 2 = 20, so the bar rises 20 / 127 of the spectrum scope above the
        // upper baseline.
        int height = (int) (page.magnitudeBuffer[slot] * SpectraView.SPECTRA_SCOPE / 127.0);
        assertEquals(view.upBaseLineBottomY - height, bar.top, 0f);
        assertEquals(view.upBaseLineBottomY, bar.bottom, 0f);

        // stopped: the page falls back to its empty buffer and lets the visualizer go
        activity.findViewById(R.id.skip).performClick();
        // Waits out the one-second fade-out so playback has fully stopped.
        ShadowLooper.idleMainLooper(1100, TimeUnit.MILLISECONDS);
        PlaybackHost.idle();
        // A capture after the stop must not bring back the live buffer, so the view keeps the
        // empty one.
        visualizer.triggerDataCapture();
        assertSame(page.fftBuffer, page.spectraView.fft);
        assertNull(page.visualizer);
        // playing again starts a new one
        activity.findViewById(R.id.skip).performClick();
        PlaybackHost.idle();
        assertNotNull(page.visualizer);
    }

    @Test
    public void withoutTheRecordingPermissionItIsAskedForAndTheAnswerReachesThePage() throws Exception {
        MainActivity activity = start();
        SpectrumFragment page = openSpectrumPage(activity);
        // Request code 11 is the code that this page's permission answer arrives with further
        // down.
        assertEquals("android.permission.RECORD_AUDIO", shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        assertEquals(11, shadowOf(activity).getLastRequestedPermission().requestCode);

        // Without the permission playback still works, but no visualizer exists.
        activity.findViewById(R.id.skip).performClick();
        PlaybackHost.idle();
        assertTrue(activity.playerController.isPlaying());
        assertNull(page.visualizer);

        // the system hands the answer to the activity: Deny explains, Allow starts the visualizer
        String[] asked = {"android.permission.RECORD_AUDIO"};
        // -1 is PackageManager.PERMISSION_DENIED, and the denial shows a toast explaining the
        // permission.
        activity.onRequestPermissionsResult(11, asked, new int[]{-1});
        assertEquals(app.getString(R.string.player_visualizer_permission_desc), ShadowToast.getTextOfLatestToast());
        // The permission is granted on the shadow first, so it is already held when the page acts
        // on the answer.
        shadowOf(app).grantPermissions(asked);
        // 0 is PackageManager.PERMISSION_GRANTED, and the page now creates its visualizer.
        activity.onRequestPermissionsResult(11, asked, new int[]{0});
        assertNotNull(page.visualizer);
    }
}
