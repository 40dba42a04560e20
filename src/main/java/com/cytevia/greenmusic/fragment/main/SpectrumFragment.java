/*
 * Draws a live frequency spectrum of the playing audio session on page 0 of the play panel. The
 * MediaService is created in onCreate and connected each time the page becomes visible. On
 * connection the callback is registered and the current state is checked at once. State 4 with
 * RECORD_AUDIO held creates a Visualizer whose FFT captures fill the magnitudes array. A Timer
 * invalidates the view every 100 ms, and hideToUser or onDestroy release the visualizer, timer and
 * connection.
 */
package com.cytevia.greenmusic.fragment.main;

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
import com.cytevia.greenmusic.service.MediaService;
import com.cytevia.greenmusic.service.Playback;
import com.cytevia.greenmusic.util.MLog;
import com.cytevia.greenmusic.util.PermissionHelper;
import com.cytevia.greenmusic.view.SpectraView;

import java.util.Timer;
import java.util.TimerTask;

public class SpectrumFragment extends PlayPanelFragment {

    public SpectraView mSpectraView;
    public MediaService mMediaService;

    public Visualizer mVisualizer;
    public Timer timer;

    /**
     * 128 bins match the 256-byte capture size read as 128 pairs. The all-zero array draws a flat
     * spectrum.
     */
    public final float[] zeroFft = new float[128];
    public final float[] magnitudes = new float[128];

    public final Playback.Callback playbackCallback = new Playback.Callback() {
        @Override
        public void onPlaybackStateChanged(int state) {
            // Only state 4, and only with RECORD_AUDIO granted, creates the visualizer; other
            // states leave the current one as is.
            if (state == 4 &&
                    PermissionHelper.hasPermission(getContext(), Manifest.permission.RECORD_AUDIO)) {
                initVisualizer();
            }
        }
    };

    public final MediaService.ConnectionListener connectionListener = new MediaService.ConnectionListener() {
        @Override
        public void onConnected() {
            MLog.i("MediaService connected successfully");
            mMediaService.addCallback(playbackCallback);
            // Checks the current state right away so audio already playing is visualized without
            // waiting for a state change.
            playbackCallback.onPlaybackStateChanged(mMediaService.getState());
            if (!PermissionHelper.hasPermission(getContext(), Manifest.permission.RECORD_AUDIO)) {
                // Request code 11 is matched in onRequestPermissionsResult, which creates the
                // visualizer once permission is granted.
                PermissionHelper.requestPermission(getActivity(), Manifest.permission.RECORD_AUDIO, 11);
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mMediaService = new MediaService(getContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_spectrum, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mSpectraView = view.findViewById(R.id.spectrumView);
        mSpectraView.updateSpectra(zeroFft);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only creates a visualizer when page 0 is showing and none exists yet.
        if (isCurrentFragment(0) && mVisualizer == null && PermissionHelper.hasPermission(getContext(),
                Manifest.permission.RECORD_AUDIO)) {
            initVisualizer();
        }
    }

    @Override
    public void visibleToUser() {
        super.visibleToUser();
        if (mMediaService != null) {
            mMediaService.connectService(connectionListener);
        }
        // Since && binds tighter than ||, the timer starts when the fragment is added with
        // permission, or whenever page 0 is current.
        if (isAdded() && PermissionHelper.hasPermission(getContext(), Manifest.permission.RECORD_AUDIO)
                || isCurrentFragment(0)) {
            startSchedule();
        }
        MLog.i("visibleToUser()");
    }

    @Override
    public void hideToUser() {
        super.hideToUser();
        // Same precedence: release runs when the permission is held, or when page 0 is not
        // current. Otherwise only the timer stops, and visibleToUser starts it again.
        if (isAdded() && PermissionHelper.hasPermission(getContext(), Manifest.permission.RECORD_AUDIO)
                || !isCurrentFragment(0)) {
            release();
        } else {
            stopSchedule();
        }
        MLog.i("hideToUser()");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        release();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 11 is the request code used in onConnected.
        if (requestCode == 11) {
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                initVisualizer();
            } else {
                PermissionHelper.showExplanation(requireActivity(), getString(R.string.record_audio_explain));
            }
        }
    }

    public final void initVisualizer() {
        try {
            // Returns without change when there is no service or the session id is 0.
            if (mMediaService == null || mMediaService.getAudioSessionId() == 0) {
                return;
            }
            // The previous visualizer is released first so only one exists; this also stops the
            // timer, which is restarted below.
            releaseVisualizer();
            mVisualizer = new Visualizer(mMediaService.getAudioSessionId());
            // 256 bytes give the 128 real and imaginary pairs read in onFftDataCapture.
            mVisualizer.setCaptureSize(256);
            // Captures at half the maximum rate, FFT only (waveform false, fft true).
            mVisualizer.setDataCaptureListener(new VisualizerDataListener(),
                    Visualizer.getMaxCaptureRate() / 2, false, true);
            mVisualizer.setEnabled(true);
            startSchedule();
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }

    public class VisualizerDataListener implements Visualizer.OnDataCaptureListener {
        @Override
        public void onWaveFormDataCapture(Visualizer visualizer, byte[] bytes, int samplingRate) {
        }

        @Override
        public void onFftDataCapture(Visualizer visualizer, byte[] fft, int samplingRate) {
            // When playback stops, a flat spectrum is drawn and the visualizer released; a later
            // state-4 callback creates a new one.
            if (mMediaService.isPlaying()) {
                // 解析频率数据
                for (int i = 0; i < magnitudes.length; i++) {
                    // Bin i reads bytes 2i and 2i+1. For example, i = 3 reads fft[6] and fft[7],
                    // and values 3 and 4 give a magnitude of 5.
                    int n = i * 2;
                    magnitudes[i] = (float) Math.sqrt(fft[n] * fft[n] + fft[n + 1] * fft[n + 1]);
                }
                mSpectraView.updateSpectra(magnitudes); // 通知View更新频谱
            } else {
                mSpectraView.updateSpectra(zeroFft);
                releaseVisualizer();
            }
        }
    }

    public final void startSchedule() {
        // Cancelling first keeps at most one redraw timer running.
        stopSchedule();
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // postInvalidate is used because the TimerTask runs on the timer's thread, not the
                // UI thread.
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
        // Releasing the visualizer also stops the redraw timer.
        stopSchedule();
    }

    public final void release() {
        // mMediaService itself is kept, so visibleToUser can reconnect it later.
        if (mMediaService != null) {
            mMediaService.removeCallback(playbackCallback);
            mMediaService.disConnectService();
        }
        releaseVisualizer();
    }
}
