/*
 * Lets the user adjust up to five bands of the playback service's Equalizer with vertical seek
 * bars, save the current levels to settings, or reset the bars. onCreate binds to
 * MusicPlaybackService through EqualizerServiceConnection. loadBands reads playbackService, so
 * that field has to be set before it runs. onDestroy unbinds the same connection object.
 */
package com.cytevia.music.activity;

import android.content.Intent;
import android.content.ServiceConnection;
import android.media.audiofx.Equalizer;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.cytevia.greenmusic.R;
import com.cytevia.greenmusic.activity.BaseActivity;
import com.cytevia.greenmusic.util.MLog;
import com.cytevia.greenmusic.util.SettingPreferences;
import com.cytevia.music.service.MusicPlaybackService;
import com.cytevia.music.service.PlaybackController;
import com.cytevia.music.view.VerticalSeekBar;

public class CustomEffect extends BaseActivity implements View.OnClickListener {

  private TextView returnBackView;
  private Button presetButton;
  private Button saveButton;
  private Button resetButton;

  /**
   * Five bars in a fixed order; their count is the most equalizer bands this screen can show.
   */
  private VerticalSeekBar seekBars[] = new VerticalSeekBar[5];

  Equalizer equalizer;
  /**
   * Number of bands actually wired up. It stays 0 if loadBands fails before assigning it, and then
   * reset and save touch no bands.
   */
  int bandCount;
  PlaybackController playbackService;

  private void initViews() {
    returnBackView = (TextView) findViewById(R.id.return_back);
    presetButton = (Button) findViewById(R.id.audio_effect_preset);
    saveButton = (Button) findViewById(R.id.audio_effect_save);
    resetButton = (Button) findViewById(R.id.audio_effect_reset);
    seekBars[0] = (VerticalSeekBar) findViewById(R.id.hz_60);
    seekBars[1] = (VerticalSeekBar) findViewById(R.id.hz_230);
    seekBars[2] = (VerticalSeekBar) findViewById(R.id.hz_910);
    seekBars[3] = (VerticalSeekBar) findViewById(R.id.hz_3600);
    seekBars[4] = (VerticalSeekBar) findViewById(R.id.hz_14000);

    returnBackView.setOnClickListener(this);
    presetButton.setOnClickListener(this);
    saveButton.setOnClickListener(this);
    resetButton.setOnClickListener(this);

    returnBackView.setText(getResources().getString(R.string.audio_effect_custom));
  }

  final void loadBands() {
    equalizer = playbackService.getEqualizer();
    try {
      // Example: an equalizer with 8 bands shows only bands 0 to 4, while one with 3 bands leaves
      // the last two bars with their layout defaults.
      bandCount = Math.min(equalizer.getNumberOfBands(), seekBars.length);
      for (short band = 0; band < bandCount; band++) {
        seekBars[band].setMax(3000);
        // 进度 = 频段电平 + 1500
        seekBars[band].setProgress(1500 + equalizer.getBandLevel(band));
        // Each bar gets its own listener that holds its band index.
        seekBars[band].setOnSeekBarChangeListener(new BandSeekBarChangeListener(this, band));
      }
    } catch (Exception e) {
      MLog.e("音效初始化失败,可能是不支持");
      // 初始化失败时，所有滑块复位到中间且不再响应
      for (short i = 0; i < 5; i++) {
        seekBars[i].setMax(3000);
        seekBars[i].setProgress(1500);
        seekBars[i].setOnSeekBarChangeListener(null);
      }
    }
  }

  /**
   * Only moves the bars to the middle, which is level 0. Whether the equalizer follows depends on
   * the bars' listeners.
   */
  private void resetBands() {
    for (int i = 0; i < bandCount; i++) {
      seekBars[i].setProgress(1500);
    }
  }

  /**
   * Saves the equalizer's current levels rather than the bar positions, as comma-separated text
   * ending in an extra 0. For example, three bands at -300, 0 and 500 are stored as
   * "-300,0,500,0".
   */
  private void saveBands() {
    try {
      StringBuilder builder = new StringBuilder();
      for (int i = 0; i < bandCount; i++) {
        builder.append(equalizer.getBandLevel((short) i)).append(",");
      }
      builder.append("0");
      SettingPreferences.putString(this, "custom_equalizer", builder.toString());
    } catch (Exception e) {
      // On failure the error is only logged and nothing is written.
      MLog.e(e.getMessage());
    }
  }

  @Override
  public void onBackPressed() {
    // Both back paths report RESULT_OK to the caller; the preset button finishes without setting a
    // result.
    setResult(RESULT_OK);
    super.onBackPressed();
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.audio_effect_preset:
        finish();
        break;
      case R.id.audio_effect_save:
        saveBands();
        break;
      case R.id.audio_effect_reset:
        resetBands();
        break;
      case R.id.return_back:
        setResult(RESULT_OK);
        finish();
    }
  }

  /**
   * Created once per instance, so onCreate binds and onDestroy unbinds the same connection.
   */
  ServiceConnection serviceConnection = new EqualizerServiceConnection(this);

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_audio_effect_custom);
    initViews();
    bindService(new Intent(this, MusicPlaybackService.class), serviceConnection,
        BIND_AUTO_CREATE);
    MLog.d("connectService in onCreate()");
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    unbindService(serviceConnection);
    MLog.d("disConnectService in onDestroy()");
  }
}
