/*
 * Shows a color-choosing screen: a green top bar with a back label and a visible confirm button, a
 * circular color picker, and an alpha seek bar. initViews wires each control to a listener class
 * built with this activity. What a picked color, an alpha change or a confirm tap does is decided
 * in those listener classes.
 */
package com.cytevia.music.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatSeekBar;

import com.cytevia.greenmusic.R;
import com.cytevia.greenmusic.activity.BaseActivity;
import com.cytevia.music.view.ColorPickerView;

public class ColorSelectActivity extends BaseActivity {

  View navTop;
  TextView returnBackView;
  TextView navRightView;
  ColorPickerView colorPicker;
  AppCompatSeekBar alphaSeekBar;

  private void initViews() {
    navTop = findViewById(R.id.nav_top);
    returnBackView = (TextView) findViewById(R.id.return_back);
    navRightView = (TextView) findViewById(R.id.nav_right);
    colorPicker = (ColorPickerView) findViewById(R.id.colorPickerView);
    alphaSeekBar = (AppCompatSeekBar) findViewById(R.id.alphaColor);

    navTop.setBackgroundColor(getResources().getColor(R.color.green));
    returnBackView.setText("选择颜色");
    navRightView.setText("确定");
    // setTextSize with a plain number uses scaled pixels, so 16 follows the user's font-size
    // setting.
    navRightView.setTextSize(16);
    navRightView.setVisibility(View.VISIBLE);

    returnBackView.setOnClickListener(new ColorSelectBackListener(this));
    navRightView.setOnClickListener(new ColorSelectConfirmListener(this));
    colorPicker.setOnColorChangedListener(new ColorSelectColorChangedListener(this));
    alphaSeekBar.setOnSeekBarChangeListener(new AlphaSeekBarChangeListener(this));
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_colorselect_layout);
    initViews();
  }
}
