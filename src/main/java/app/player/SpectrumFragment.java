/*
 * Draws an audio spectrum by attaching an Android Visualizer to the player's audio session and
 * passing FFT magnitudes to a SpectraView. The Visualizer needs RECORD_AUDIO. onStart starts it on
 * page 0 when that permission is held, and request code 11's result either starts it or shows a
 * toast. VisualizerDataListener fills magnitudeBuffer while playing; otherwise it swaps in
 * fftBuffer and releases the visualizer and timer. Every path that creates the 100 ms Timer
 * cancels any earlier one first, and the teardown paths release both.
 */
package app.player;

import android.Manifest;
import android.media.audiofx.Visualizer;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cytevia.music.R;
import com.cytevia.greenmusic.view.SpectraView;

import java.util.Timer;

import app.listener.PlayerCallbacks;

import app.ui.CallbackDispatcher;

import app.playback.control.PlaybackClient;

import app.playback.TileTimerTask;

import app.ui2.AppUtils;

public class SpectrumFragment extends BaseThemeFragment {
    /**
     * Java fills a new float array with zeros, so this buffer is what the view shows when nothing
     * is captured.
     */
    public final float[] fftBuffer = new float[128];
    /**
     * Holds 128 magnitudes, one per pair of bytes in a 256-byte capture.
     */
    public final float[] magnitudeBuffer = new float[128];
    public Timer refreshTimer;
    public PlaybackClient playerController;
    public final PlayerCallbacks stateListener = new PlayerCallbacks(5, this);
    public final CallbackDispatcher playbackCallback = new CallbackDispatcher(9, this);

    public SpectraView spectraView;
    public Visualizer visualizer;

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 11) {
            // An empty result means the request was interrupted, and 0 is PERMISSION_GRANTED.
            // Anything else shows the explanation toast.
            if (grantResults.length <= 0 || grantResults[0] != 0) {
                AppUtils.showToast(requireContext(), getString(R.string.player_visualizer_permission_desc));
            } else {
                startVisualizer();
            }
        }
    }

    @Override
    public final void onStart() {
        super.onStart();
        // The null check stops a second visualizer from being created when one is already running.
        if (isCurrentPage(0) && visualizer == null && AppUtils.hasPermission(getContext(), Manifest.permission.RECORD_AUDIO)) {
            startVisualizer();
        }
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        spectraView = (SpectraView) view.findViewById(R.id.spectra_view);
        // The view starts on the zero buffer until captures arrive.
        spectraView.fft = fftBuffer;
    }

    @Override
    public final void suspendPlayback() {
        // isAdded is checked first, so the permission is only queried on an added fragment. Full
        // teardown runs with the permission held, or when page 0 is not current.
        if ((isAdded() && AppUtils.hasPermission(getContext(), Manifest.permission.RECORD_AUDIO)) || !isCurrentPage(0)) {
            if (playerController != null) {
                playerController.removeListener(stateListener);
                playerController.disconnect();
            }

            if (visualizer != null) {
                visualizer.release();
                visualizer = null;
            }

            if (refreshTimer != null) {
                refreshTimer.cancel();
                refreshTimer = null;
            }
        } else if (refreshTimer != null) {
            // Page 0 without the permission stays connected, but its timer stops until resume.
            refreshTimer.cancel();
            refreshTimer = null;
        }
    }

    @Override
    public final void resumePlayback() {
        if (playerController != null) {
            // Reconnects with playbackCallback, after suspendPlayback may have disconnected the
            // client.
            playerController.connect(playbackCallback);
        }

        if ((isAdded() && AppUtils.hasPermission(getContext(), Manifest.permission.RECORD_AUDIO)) || isCurrentPage(0)) {
            if (refreshTimer != null) {
                refreshTimer.cancel();
                refreshTimer = null;
            }

            refreshTimer = new Timer();
            // Runs TileTimerTask at once and then every 100 ms.
            refreshTimer.schedule(new TileTimerTask(this, 2), 0L, 100L);
        }
    }

    public final void startVisualizer() {
        try {
            // Nothing starts without a client or while the reported duration is 0.
            if (playerController != null && playerController.getDuration() != 0) {
                if (visualizer != null) {
                    visualizer.release();
                    visualizer = null;
                }

                if (refreshTimer != null) {
                    refreshTimer.cancel();
                    refreshTimer = null;
                }

                visualizer = new Visualizer(playerController.getAudioSessionId());
                // 256 bytes gives the 128 pairs that VisualizerDataListener reads.
                visualizer.setCaptureSize(256);
                // Captures arrive at half the maximum rate, FFT data only and no waveform.
                visualizer.setDataCaptureListener(new VisualizerDataListener(this), Visualizer.getMaxCaptureRate() / 2, false, true);
                visualizer.setEnabled(true);

                if (refreshTimer != null) {
                    refreshTimer.cancel();
                    refreshTimer = null;
                }

                refreshTimer = new Timer();
                refreshTimer.schedule(new TileTimerTask(this, 2), 0L, 100L);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The client is created once per fragment here, but connected and disconnected with the
        // view and playback state.
        playerController = new PlaybackClient(getContext());
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fragment_spectrum, container, false);
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        if (playerController != null) {
            playerController.removeListener(stateListener);
            playerController.disconnect();
        }

        if (visualizer != null) {
            visualizer.release();
            visualizer = null;
        }

        if (refreshTimer != null) {
            refreshTimer.cancel();
            refreshTimer = null;
        }
    }
}
