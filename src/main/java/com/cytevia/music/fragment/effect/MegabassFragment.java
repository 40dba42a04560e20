/*
 * Lets the user set the bass boost strength of the player's audio session with a seek bar from 0
 * to 1000. onCreateView starts the bar disabled and binds the playback service. Once bound, the
 * connection fetches the shared BassBoost through a PlaybackController. When one exists, it shows
 * the strength and enables the bar. User moves then set the strength directly, and the binding
 * ends in onDestroyView.
 */
package com.cytevia.music.fragment.effect;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.media.audiofx.BassBoost;
import android.os.Bundle;
import android.os.IBinder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import androidx.fragment.app.Fragment;

import app.playback.PlaybackBinder;

import com.cytevia.greenmusic.R;
import com.cytevia.music.service.MusicPlaybackService;
import com.cytevia.music.service.PlaybackController;

/**
 * The bass page of the audio effect screen: a seek bar (0 to 1000) for the bass boost strength of
 * the player's audio session. It stays disabled where the device has no bass boost.
 */
public class MegabassFragment extends Fragment {
    public BassBoost bassBoost;
    public SeekBar strengthBar;

    public final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            bassBoost = new PlaybackController((PlaybackBinder) service).getBassBoost();
            if (bassBoost != null) {
                // This setProgress is not from the user, so the listener ignores it and the
                // strength is not written back.
                strengthBar.setProgress(bassBoost.getRoundedStrength());
                strengthBar.setEnabled(true);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Cleared on disconnect, so later moves stop setting the strength.
            bassBoost = null;
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_megabass, container, false);
        strengthBar = view.findViewById(R.id.megabass_strength);
        strengthBar.setMax(1000);
        // Disabled until a bass boost is found, so the bar can't be moved before the service binds
        // or on a device without one.
        strengthBar.setEnabled(false);
        strengthBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The fromUser check skips the setProgress made on connect. Progress 0 to 1000
                // fits a short without overflow, so 750 sets strength 750.
                if (fromUser && bassBoost != null) {
                    bassBoost.setStrength((short) progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        requireContext().bindService(new Intent(requireContext(), MusicPlaybackService.class), connection,
                Context.BIND_AUTO_CREATE);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the bind in onCreateView. The connection is not told of this, so bassBoost
        // keeps its last value.
        requireContext().unbindService(connection);
    }
}
