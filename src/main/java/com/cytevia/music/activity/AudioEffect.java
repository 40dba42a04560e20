/*
 * Hosts the audio-effect screen: a ViewPager with an equalizer page and a megabass page, two
 * clickable tab labels above it, and an indicator strip half the screen wide. Tab clicks move the
 * pager and recolor the labels through selectTab. selectTab first clears the label named by
 * currentTab and then highlights the chosen one, so currentTab must always name the highlighted
 * tab. onCreate builds the views, theme, strip width and pager in that order, then sets currentTab
 * to the equalizer.
 */
package com.cytevia.music.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.cytevia.greenmusic.R;
import com.cytevia.greenmusic.activity.BaseActivity;
import com.cytevia.greenmusic.util.Utils;
import com.cytevia.music.adapter.EffectPagerAdapter;
import com.cytevia.music.fragment.effect.EqualizerFragment;
import com.cytevia.music.fragment.effect.MegabassFragment;
import com.cytevia.music.util.ThemeUtils;

import java.util.ArrayList;

public class AudioEffect extends BaseActivity implements View.OnClickListener {

  ImageView tabStrip;
  int tabWidth;
  LinearLayout.LayoutParams tabStripParams;

  private TextView returnBackView;
  private TextView equalizerTab;
  private TextView enhanceTab;
  private TextView environmentTab;

  private ViewPager viewPager;

  private EffectTab currentTab;
  /**
   * Pages in pager order: index 0 is the equalizer fragment and index 1 the megabass fragment,
   * which matches the positions onClick passes to setCurrentItem.
   */
  private ArrayList fragments;

  /**
   * Reads currentTab before overwriting it, so currentTab must be set before any tab is selected,
   * since a switch on a null enum throws.
   */
  private void selectTab(EffectTab id) {
    resetTabColor(currentTab);
    switch (id) {
      case EQUALIZER_ID:
        currentTab = EffectTab.EQUALIZER_ID;
        equalizerTab.setTextColor(getResources().getColor(R.color.tab_item_font_pressed));
        break;
      case MEGABASS_ID:
        currentTab = EffectTab.MEGABASS_ID;
        enhanceTab.setTextColor(getResources().getColor(R.color.tab_item_font_pressed));
        break;
      case ENVIRONMENT_ID:
        currentTab = EffectTab.ENVIRONMENT_ID;
        environmentTab.setTextColor(getResources().getColor(R.color.tab_item_font_pressed));
        break;
    }
  }

  /**
   * Puts one tab label back to the normal text color, undoing the pressed color that selectTab
   * applies.
   */
  private void resetTabColor(EffectTab id) {
    switch (id) {
      case EQUALIZER_ID:
        equalizerTab.setTextColor(getResources().getColor(R.color.tab_item_font_normal));
        break;
      case MEGABASS_ID:
        enhanceTab.setTextColor(getResources().getColor(R.color.tab_item_font_normal));
        break;
      case ENVIRONMENT_ID:
        environmentTab.setTextColor(getResources().getColor(R.color.tab_item_font_normal));
        break;
    }
  }

  private void initViews() {
    returnBackView = (TextView) findViewById(R.id.return_back);
    viewPager = (ViewPager) findViewById(R.id.audio_effect_viewpager);
    equalizerTab = (TextView) findViewById(R.id.audio_effect_tabitem_equalizer);
    enhanceTab = (TextView) findViewById(R.id.audio_effect_tabitem_enhance);
    tabStrip = (ImageView) findViewById(R.id.tabStrip);

    returnBackView.setOnClickListener(this);
    equalizerTab.setOnClickListener(this);
    enhanceTab.setOnClickListener(this);

    returnBackView.setText(getResources().getString(R.string.nav_menu_audio_effect));
  }

  private void initTabStripWidth() {
    // 两个标签，指示条宽度为屏幕宽度的一半
    tabWidth = Utils.getScreenWidth(this) / 2;
    tabStripParams = (LinearLayout.LayoutParams) tabStrip.getLayoutParams();
    // The cast needs tabStrip's parent to be a LinearLayout. For example, on a 1080-pixel-wide
    // screen the strip becomes 540 pixels wide.
    tabStripParams.width = tabWidth;
    tabStrip.setLayoutParams(tabStripParams);
  }

  private void initPager() {
    fragments = new ArrayList();
    EqualizerFragment equalizerFragment = new EqualizerFragment();
    MegabassFragment megabassFragment = new MegabassFragment();
    fragments.add(equalizerFragment);
    fragments.add(megabassFragment);

    // The adapter gets this same list, so the page order is the order of the add calls above.
    EffectPagerAdapter pagerAdapter = new EffectPagerAdapter(getSupportFragmentManager(), fragments);
    viewPager.setAdapter(pagerAdapter);
    // Swipes between pages are reported to EffectPageChangeListener, which is given this activity.
    viewPager.setOnPageChangeListener(new EffectPageChangeListener(this));
    // Opens on page 0, the equalizer.
    viewPager.setCurrentItem(0, true);
  }

  private void initTheme() {
    ThemeUtils.applyTheme(this, new AudioEffectThemeCallback(this));
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.audio_effect_tabitem_equalizer:
        selectTab(EffectTab.EQUALIZER_ID);
        currentTab = EffectTab.EQUALIZER_ID;
        // Index 0 is the equalizer fragment's position in fragments; the enhance tab below uses
        // index 1 for the megabass fragment.
        viewPager.setCurrentItem(0);
        break;
      case R.id.audio_effect_tabitem_enhance:
        selectTab(EffectTab.MEGABASS_ID);
        currentTab = EffectTab.MEGABASS_ID;
        viewPager.setCurrentItem(1);
        break;
      case R.id.return_back:
        finish();
        break;
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_audio_effect);
    // initViews goes first because the strip and pager steps use the tabStrip and viewPager fields
    // it assigns.
    initViews();
    initTheme();
    initTabStripWidth();
    initPager();
    // Marks the equalizer as current to match page 0 chosen in initPager, so the first tab switch
    // resets the equalizer label.
    currentTab = EffectTab.EQUALIZER_ID;
  }
}
