/*
 * Opens older activities by building them directly and checks each one through its views,
 * preferences, broadcasts and started intents. The theme screens write the colour that
 * AppUtils.getThemeColor returns and send THEME_CHANGE, which sent() finds among the recorded
 * broadcasts. The effect test sets an equalizer and a bass boost on the player's audio session in
 * PlaybackController's static fields before opening AudioEffect. The teardown clears those fields,
 * so no later test sees them.
 */
package com.cytevia.music.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.media.audiofx.BassBoost;
import android.media.audiofx.Equalizer;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;

import androidx.appcompat.widget.Toolbar;

import com.cytevia.music.R;
import com.cytevia.music.view.ColorSwitch;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAudioEffect;

import app.playback.PlaybackHost;
import app.ui2.AppUtils;
import com.cytevia.music.fragment.effect.EqualizerFragment;
import com.cytevia.music.service.PlaybackController;

/**
 * The older screens the manifest declares and that their own intents open: advanced options,
 * theme colour, audio effects and about.
 */
@RunWith(RobolectricTestRunner.class)
public class OldScreensTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void reset() throws Exception {
        PlaybackHost.reset();
        // These static effects are set by the audio test; without clearing them, they would stay
        // on the class for the next test.
        PlaybackController.equalizer = null;
        PlaybackController.bassBoost = null;
    }

    /**
     * Sends a single event whose down time and event time are both now, so both the picker and the
     * wheel get a touch at an exact point.
     */
    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    /**
     * Scans every broadcast Robolectric has recorded for the application, because the test does
     * not know which one came last.
     */
    private boolean sent(String action) {
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if (action.equals(intent.getAction())) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void advancedImmersiveBarTakesThePickedThemeColour() {
        AdvancedActivity advanced = Robolectric.buildActivity(AdvancedActivity.class).setup().get();
        // no navigation bar on this window: its tint option is greyed out
        assertFalse(advanced.findViewById(R.id.advanced_tint_navigation).isEnabled());
        ColorSwitch immersive = advanced.findViewById(R.id.advanced_immersive);
        assertFalse(immersive.isChecked());
        immersive.performClick();
        assertTrue(AppUtils.getPreferences(app).getBoolean("status_immersive", false));
        assertTrue(sent("com.cytevia.greenmusic.THEME_CHANGE"));

        // the theme colour screen: the status bar takes the picked colour as it is
        ThemeSelectActivity themes = Robolectric.buildActivity(ThemeSelectActivity.class).setup().get();
        View picker = themes.findViewById(R.id.colorPickerView);
        // A point 20 px right of the centre and one third of the way down must pick a colour other
        // than -1.
        touch(picker, MotionEvent.ACTION_DOWN, picker.getWidth() / 2f + 20, picker.getHeight() / 3f);
        int picked = themes.selectedColor;
        assertTrue(picked != -1);
        assertEquals(picked, ((ColorDrawable) themes.findViewById(R.id.statusbar).getBackground()).getColor());
        ((Toolbar) themes.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.right_action, 0);
        assertEquals(picked, AppUtils.getThemeColor(app));
        assertTrue(themes.isFinishing());
    }

    @Test
    public void colorSelectSavesTheWheelColourWithTheChosenAlpha() {
        ColorSelectActivity colors = Robolectric.buildActivity(ColorSelectActivity.class).setup().get();
        View wheel = colors.colorPicker;
        float r = wheel.getWidth() / 2f;
        // The point (2r - 1, r) lies on the right edge of the wheel, where the angle is 0. A move
        // follows the down touch at the same point.
        touch(wheel, MotionEvent.ACTION_DOWN, 2 * r - 1, r);
        touch(wheel, MotionEvent.ACTION_MOVE, 2 * r - 1, r);
        // angle 0 on the colour ring: red
        assertEquals(0xFFFF0000, ((ColorDrawable) colors.navTop.getBackground()).getColor());
        // Progress 0x80 replaces only the alpha byte: 0xFFFF0000 becomes 0x80FF0000.
        colors.alphaSeekBar.setProgress(0x80);
        colors.navRightView.performClick();
        assertEquals(0x80FF0000, AppUtils.getThemeColor(app));
        assertTrue(sent("com.cytevia.greenmusic.THEME_CHANGE"));
        assertTrue(colors.isFinishing());
    }

    @Test
    public void audioEffectScreensWorkOnThePlayersSession() throws Exception {
        PlaybackHost.library(1, 10);
        // a preset, band levels and a bass strength already in use on the player's session
        // (Robolectric's effects give none of them in the right size until one is set)
        int session = PlaybackHost.connect(() -> { }).getAudioSessionId();
        Equalizer equalizer = new Equalizer(0, session);
        equalizer.usePreset((short) 1);
        for (short band = 0; band < equalizer.getNumberOfBands(); band++) {
            // Band 0 is set to -200 and the others to 0, which gives the band screen a known level
            // to show.
            equalizer.setBandLevel(band, (short) (band == 0 ? -200 : 0));
        }
        PlaybackController.equalizer = equalizer;
        PlaybackController.equalizerSession = session;
        BassBoost bass = new BassBoost(0, session);
        bass.setStrength((short) 500);
        PlaybackController.bassBoost = bass;
        PlaybackController.bassBoostSession = session;

        AudioEffect effects = Robolectric.buildActivity(AudioEffect.class).setup().get();
        PlaybackHost.idle();
        EqualizerFragment page = (EqualizerFragment) effects.getSupportFragmentManager().getFragments().get(0);
        assertEquals(session, page.playbackController.getAudioSessionId());
        assertEquals(session, ((ShadowAudioEffect) Shadow.extract(PlaybackController.equalizer)).getAudioSession());
        ListView presets = page.presetList;
        assertEquals(equalizer.getNumberOfPresets(), presets.getCount());
        // The checked row matches the preset 1 set above.
        assertEquals(1, presets.getCheckedItemPosition());
        // The list rows are populated first, so that getChildAt(2) returns a view to click.
        shadowOf(presets).populateItems();
        presets.performItemClick(presets.getChildAt(2), 2, 2);
        assertEquals(2, equalizer.getCurrentPreset());

        // the bass page shows the session's strength
        SeekBar strength = effects.findViewById(R.id.megabass_strength);
        assertTrue(strength.isEnabled());
        assertEquals(500, strength.getProgress());

        page.getView().findViewById(R.id.equalizer_custom).performClick();
        Intent custom = shadowOf(effects).getNextStartedActivity();
        assertEquals(CustomEffect.class.getName(), custom.getComponent().getClassName());
        CustomEffect bands = Robolectric.buildActivity(CustomEffect.class, custom).setup().get();
        PlaybackHost.idle();
        // The screen shows at most five bands, however many the equalizer has.
        assertEquals(Math.min(5, equalizer.getNumberOfBands()), bands.bandCount);
        SeekBar first = bands.findViewById(R.id.hz_60);
        // The bar's progress is the band level plus 1500: -200 shows as 1300, and 1800 sets 300.
        assertEquals(1500 - 200, first.getProgress());
        first.setProgress(1500 + 300);
        assertEquals(300, equalizer.getBandLevel((short) 0));
        bands.findViewById(R.id.audio_effect_save).performClick();
        // The saved string lists band levels separated by commas, starting with band 0.
        assertTrue(AppUtils.getPreferences(app).getString("custom_equalizer", "").startsWith("300,"));
        bands.findViewById(R.id.audio_effect_reset).performClick();
        // Reset returns band 0 to level 0.
        assertEquals(0, equalizer.getBandLevel((short) 0));
    }

    @Test
    public void aboutShowsTheVersionAndItsCommentOpensTheAppStore() {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        assertEquals("5.0.1", ((android.widget.TextView) about.findViewById(R.id.version_name)).getText().toString());
        // The store intent is made resolvable before the click, and the started intent must then
        // target the same package.
        PlaybackHost.resolvable(new Intent(Intent.ACTION_VIEW,
                android.net.Uri.parse("http://www.coolapk.com/apk/com.cytevia.music")).setPackage("com.android.vending"));
        about.findViewById(R.id.comment).performClick();
        Intent opened = shadowOf(about).getNextStartedActivity();
        assertEquals("com.android.vending", opened.getPackage());
        // The back view finishes the screen.
        about.findViewById(R.id.return_back).performClick();
        assertTrue(about.isFinishing());
    }
}
