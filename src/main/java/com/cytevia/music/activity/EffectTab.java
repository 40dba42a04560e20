package com.cytevia.music.activity;

/**
 * The tabs of the audio effect screen.
 */
public enum EffectTab {
    EQUALIZER_ID,
    MEGABASS_ID,
    ENVIRONMENT_ID
}
