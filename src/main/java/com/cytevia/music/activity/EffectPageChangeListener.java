package com.cytevia.music.activity;

import androidx.viewpager.widget.ViewPager;

import com.cytevia.greenmusic.R;

/**
 * The audio effect pager: slides the tab indicator with the page and selects the tab of the page
 * that settles.
 */
public final class EffectPageChangeListener implements ViewPager.OnPageChangeListener {
    public final AudioEffect activity;

    public EffectPageChangeListener(AudioEffect activity) {
        this.activity = activity;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        activity.tabStripParams.leftMargin = (int) ((position + positionOffset) * activity.tabWidth);
        activity.tabStrip.setLayoutParams(activity.tabStripParams);
    }

    @Override
    public void onPageSelected(int position) {
        // The tab click handler selects the tab; the pager is already on that page.
        activity.onClick(activity.findViewById(position == 0
                ? R.id.audio_effect_tabitem_equalizer : R.id.audio_effect_tabitem_enhance));
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
