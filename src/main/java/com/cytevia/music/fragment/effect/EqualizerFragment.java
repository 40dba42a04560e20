/*
 * Shows the equalizer presets of the player's audio session as a single-choice list and applies
 * the one tapped. onCreateView builds the list and binds the playback service. Once bound, the
 * connection wraps the binder in a PlaybackController and fills the list through showPresets,
 * which checks the current preset. Taps before the bind, or with no equalizer, do nothing. The
 * custom button opens the band editor, and the binding ends in onDestroyView.
 */
package com.cytevia.music.fragment.effect;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.media.audiofx.Equalizer;
import android.os.Bundle;
import android.os.IBinder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import app.playback.PlaybackBinder;

import com.cytevia.greenmusic.R;
import com.cytevia.music.activity.CustomEffect;
import com.cytevia.music.service.MusicPlaybackService;
import com.cytevia.music.service.PlaybackController;

import java.util.ArrayList;

/**
 * The equalizer page of the audio effect screen: lists the equalizer presets of the player's audio
 * session and applies the one tapped; the custom button opens the band editor.
 */
public class EqualizerFragment extends Fragment {
    public PlaybackController playbackController;
    public ListView presetList;

    public final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            playbackController = new PlaybackController((PlaybackBinder) service);
            showPresets();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            playbackController = null;
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_equalizer, container, false);
        presetList = view.findViewById(R.id.equalizer_presets);
        presetList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        presetList.setOnItemClickListener((parent, itemView, position, id) -> {
            // A row's position is its preset index, since showPresets adds names in index order
            // from 0. The controller is null until the service binds and after a disconnect.
            Equalizer equalizer = playbackController != null ? playbackController.getEqualizer() : null;
            if (equalizer != null) {
                equalizer.usePreset((short) position);
            }
        });
        view.findViewById(R.id.equalizer_custom).setOnClickListener(
                v -> startActivity(new Intent(getActivity(), CustomEffect.class)));
        // Binds here and unbinds in onDestroyView, so each created view holds one binding.
        // BIND_AUTO_CREATE starts the service if it is not running.
        requireContext().bindService(new Intent(requireContext(), MusicPlaybackService.class), connection,
                Context.BIND_AUTO_CREATE);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        requireContext().unbindService(connection);
    }

    final void showPresets() {
        Equalizer equalizer = playbackController.getEqualizer();
        ArrayList<String> names = new ArrayList<>();
        if (equalizer != null) {
            // Preset indexes run from 0 to getNumberOfPresets() - 1. With no equalizer, the list
            // gets an empty adapter.
            for (short i = 0; i < equalizer.getNumberOfPresets(); i++) {
                names.add(equalizer.getPresetName(i));
            }
        }
        presetList.setAdapter(new ArrayAdapter<>(presetList.getContext(),
                android.R.layout.simple_list_item_single_choice, names));
        // A negative current preset is skipped, since setItemChecked needs a valid row position.
        if (equalizer != null && equalizer.getCurrentPreset() >= 0) {
            presetList.setItemChecked(equalizer.getCurrentPreset(), true);
        }
    }
}
