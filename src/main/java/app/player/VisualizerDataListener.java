/*
 * Turns each FFT capture into 128 magnitudes for the SpectrumFragment's SpectraView, and shuts
 * capture down once playback stops.
 */
package app.player;

import android.media.audiofx.Visualizer;

public final class VisualizerDataListener implements Visualizer.OnDataCaptureListener {
    public final SpectrumFragment owner;

    public VisualizerDataListener(SpectrumFragment fragment) {
        owner = fragment;
    }

    @Override
    public final void onFftDataCapture(Visualizer visualizer, byte[] data, int length) {
        SpectrumFragment fragment = owner;
        int i;

        // When not playing, the view falls back to the zero buffer, and the visualizer and timer
        // are released until something restarts them.
        if (fragment.playerController.isPlaying()) {
            // Magnitude of each FFT bin from its real and imaginary bytes
            for (i = 0; i < 128; i++) {
                int byteIndex = i * 2;
                byte real = data[byteIndex];
                byte imaginary = data[byteIndex + 1];
                // Bytes are promoted to int before multiplying, so there is no overflow. For
                // example, real 3 and imaginary -4 give 5.
                fragment.magnitudeBuffer[i] = (float) Math.sqrt(real * real + imaginary * imaginary);
            }

            fragment.spectraView.fft = fragment.magnitudeBuffer;
        } else {
            fragment.spectraView.fft = fragment.fftBuffer;

            if (fragment.visualizer != null) {
                fragment.visualizer.release();
                fragment.visualizer = null;
            }

            if (fragment.refreshTimer != null) {
                fragment.refreshTimer.cancel();
                fragment.refreshTimer = null;
            }
        }
    }

    @Override
    public final void onWaveFormDataCapture(Visualizer visualizer, byte[] data, int length) {
    }
}
