/*
 * Draws a live frequency spectrum of the playing audio. An Android Visualizer on the service's
 * audio session sends FFT captures to VisualizerDataListener, which turns each into 128 magnitudes
 * for SpectraView, while a Timer redraws the view every 100 ms. The MediaService is created in
 * onCreate, connected each time the page is shown, and disconnected by release on hide or destroy.
 * The Visualizer is created only with RECORD_AUDIO granted: when the state callback reports state
 * 4, on resume, or right after the permission is granted. When playback stops, the listener zeroes
 * the display and releases the Visualizer.
 */
package com.cytevia.music.fragment.main;

import android.Manifest;
import android.content.pm.PackageManager;
import android.media.audiofx.Visualizer;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cytevia.greenmusic.R;
import com.cytevia.music.service.MediaService;
import com.cytevia.music.service.Playback;
import com.cytevia.music.util.MLog;
import com.cytevia.music.util.PermissionHelper;
import com.cytevia.music.view.SpectraView;

import java.util.Timer;
import java.util.TimerTask;

public class SpectrumFragment extends PlayPanelFragment {
    /**
     * Kept all zero to draw an empty spectrum; sized to the 128 bins that a 256-byte capture
     * yields.
     */
    public final float[] zeroFft = new float[128];
    /**
     * Reused buffer refilled by each FFT capture and passed to SpectraView.
     */
    public final float[] magnitudes = new float[128];
    public MediaService mMediaService;
    public Visualizer mVisualizer;
    public SpectraView mSpectraView;
    public Timer timer;

    public final Playback.Callback playbackCallback = new Playback.Callback() {
        @Override
        public void onPlaybackStateChanged(int state) {
            // State 4 triggers a fresh Visualizer, provided audio-capture permission is held.
            if (state == 4 && PermissionHelper.hasPermission(getContext(), Manifest.permission.RECORD_AUDIO)) {
                initVisualizer();
            }
        }
    };

    public final MediaService.ConnectionListener connectionListener = new MediaService.ConnectionListener() {
        @Override
        public void onConnected() {
            MLog.i("MediaService connected successfully");
            mMediaService.addCallback(playbackCallback);
            // Replays the current state once, so a panel opened mid-playback starts capturing
            // without waiting for a state change.
            playbackCallback.onPlaybackStateChanged(mMediaService.getState());
            if (!PermissionHelper.hasPermission(getContext(), Manifest.permission.RECORD_AUDIO))
                PermissionHelper.requestPermission(getActivity(), Manifest.permission.RECORD_AUDIO, 11);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mMediaService = new MediaService(getContext());
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.lyric_spectrum_panel, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mSpectraView = view.findViewById(R.id.spectrum);
        mSpectraView.updateSpectra(zeroFft);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Recreates the Visualizer on returning to the fragment, but only for panel item 0 and
        // only if none exists.
        if (isCurrentFragment(0) && mVisualizer == null && PermissionHelper.hasPermission(getContext(), Manifest.permission.RECORD_AUDIO)) {
            initVisualizer();
        }
    }

    @Override
    public void visibleToUser() {
        super.visibleToUser();
        if (mMediaService != null) {
            mMediaService.connectService(connectionListener);
        }
        if (isAdded() && PermissionHelper.hasPermission(getContext(), Manifest.permission.RECORD_AUDIO) || isCurrentFragment(0)) {
            startSchedule();
        }
        MLog.i("visibleToUser()");
    }

    @Override
    public void hideToUser() {
        super.hideToUser();
        if (isAdded() && PermissionHelper.hasPermission(getContext(), Manifest.permission.RECORD_AUDIO) || !isCurrentFragment(0)) {
            release();
        }
        MLog.i("hideToUser()");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        release();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 11) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                initVisualizer();
            } else {
                PermissionHelper.showExplanation(requireActivity(), getString(R.string.permission_record_audio));
            }
        }
    }

    public final void initVisualizer() {
        try {
            // With no service or an audio session id of 0, returns without creating anything.
            if (mMediaService == null || mMediaService.getAudioSessionId() == 0) {
                return;
            }
            // Any earlier Visualizer is released first so at most one is held.
            releaseVisualizer();
            mVisualizer = new Visualizer(mMediaService.getAudioSessionId());
            // The listener reads the 256 FFT bytes as 128 two-byte pairs; captures arrive at half
            // the maximum rate, with waveform off and FFT on.
            mVisualizer.setCaptureSize(256);
            mVisualizer.setDataCaptureListener(new VisualizerDataListener(),
                    Visualizer.getMaxCaptureRate() / 2, false, true);
            mVisualizer.setEnabled(true);

            startSchedule();
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }

    public final void startSchedule() {
        // Cancelling any existing timer first keeps a single redraw loop running.
        stopSchedule();

        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Runs on the Timer thread, so the redraw is requested with postInvalidate, which
                // may be called off the UI thread.
                mSpectraView.postInvalidate();
            }
        }, 0, 100);
    }

    public final void stopSchedule() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    public final void releaseVisualizer() {
        if (mVisualizer != null) {
            mVisualizer.release();
            mVisualizer = null;
        }
        // Also stops redraws, since no new captures will arrive.
        stopSchedule();
    }

    /**
     * Used on hide and destroy: it detaches the state callback and disconnects, so a later
     * visibleToUser must reconnect.
     */
    public final void release() {
        if (mMediaService != null) {
            mMediaService.removeCallback(playbackCallback);
            mMediaService.disConnectService();
        }

        releaseVisualizer();
    }

    public class VisualizerDataListener implements Visualizer.OnDataCaptureListener {

        @Override
        public void onWaveFormDataCapture(Visualizer visualizer, byte[] bytes, int samplingRate) {

        }

        @Override
        public void onFftDataCapture(Visualizer visualizer, byte[] bytes, int samplingRate) {
            // A capture arriving after playback stops clears the display and releases the
            // Visualizer, which also stops the timer; a later state callback, resume or permission
            // grant creates a new one.
            if (mMediaService.isPlaying()) {
                for (int i = 0; i < 128; i++) {
                    // Each byte pair is taken as one bin's real and imaginary parts, and the
                    // magnitude is their Euclidean length, e.g. 3 and -4 give 5; the products are
                    // computed as int, so they cannot overflow.
                    byte rfk = bytes[2 * i];
                    byte ifk = bytes[2 * i + 1];
                    magnitudes[i] = (float) Math.sqrt(rfk * rfk + ifk * ifk);
                }
                mSpectraView.updateSpectra(magnitudes);
            } else {
                mSpectraView.updateSpectra(zeroFft);
                releaseVisualizer();
            }
        }
    }
}
