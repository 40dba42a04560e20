/*
 * Drives the settings screen under Robolectric and checks that each choice is stored and reaches
 * the code that reads it. Those readers are the playing service's shake detector and audio-focus
 * listener, the background images, auto play at launch, the app language, the navigation bar tint,
 * and the about dialog's links and update check. Settings is reached through the main toolbar menu
 * (openSettings) or by building the activity directly. Tests act through choose, setBlur and
 * switch clicks, and drain the main looper so posted work has run before anything is asserted. A
 * second SettingsActivity built afterwards shows only what was persisted, not what the first
 * screen's views hold.
 */
package com.cytevia.music.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.cytevia.music.R;
import com.cytevia.music.view.ColorSwitch;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Locale;

import app.alert.AppDialog;
import app.model.ArtistPortrait;
import app.playback.PlaybackBinder;
import app.playback.PlaybackHost;
import app.ui.CallbackDispatcher;
import app.ui2.AppUtils;
import app.ui2.FileUtils;
import com.cytevia.music.service.MusicPlaybackService;
import stubs.ReplacementServer;

/**
 * The settings screen from the main menu: each choice is kept and reaches the code that reads it.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {
    /**
     * Holds the files that the about-dialog test's local server serves; JUnit deletes the folder
     * after each test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * The Robolectric application, used as the context for preferences, cache paths and the
     * recorded broadcasts.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Runs before every test, so each one starts from a background that AppUtils.refreshBackground
     * has just prepared.
     */
    @Before
    public void skinChanged() {
        AppUtils.refreshBackground(app, true);
    }

    /**
     * Runs after every test, whether it passed or failed, so what PlaybackHost started or set up
     * does not carry into the next test.
     */
    @After
    public void reset() throws Exception {
        PlaybackHost.reset();
    }

    /**
     * Runs every task queued on the main looper; clicks whose work is posted need this before an
     * assertion can see the result.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Opens settings the way a user does: the toolbar's settings item must start SettingsActivity.
     * Robolectric records started activities without launching them, so the recorded intent is
     * used to build the activity and take it through setup (create, start, resume).
     */
    private static SettingsActivity openSettings(MainActivity main) {
        main.mainToolbar.getMenu().performIdentifierAction(R.id.action_settings, 0);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
    }

    /** Picks a row of the single-choice dialog the settings row opened. */
    private static void choose(SettingsActivity settings, int row, int position) {
        settings.findViewById(row).performClick();
        ListView list = ((AppDialog) ShadowDialog.getLatestDialog()).alert.listView;
        // Makes the ListView create its row views, which it would otherwise only do on layout;
        // without this, getChildAt(position) returns null.
        shadowOf(list).populateItems();
        // Passes the row view, its position and an id equal to the position, as a list reports its
        // own item clicks; idle then lets the dialog's listener apply the choice.
        list.performItemClick(list.getChildAt(position), position, position);
        idle();
    }

    private static void setBlur(SettingsActivity settings, int value) {
        settings.findViewById(R.id.item_blur).performClick();
        AppDialog dialog = (AppDialog) ShadowDialog.getLatestDialog();
        // The seek bar is looked up in the dialog by a raw resource id. setProgress from code
        // still calls the bar's change listener, so the blur is applied without a touch.
        SeekBar bar = dialog.findViewById(2131296863);
        bar.setProgress(value);
        idle();
    }

    /**
     * The cast fails if the id does not belong to a ColorSwitch.
     */
    private static boolean checked(SettingsActivity settings, int id) {
        return ((ColorSwitch) settings.findViewById(id)).isChecked();
    }

    @Test
    public void theMainMenuOpensSettingsWhoseChoicesAreKept() throws Exception {
        SettingsActivity settings = openSettings(PlaybackHost.startMain());
        // API 24 and later: the notification text options are not offered
        assertEquals(android.view.View.GONE, settings.findViewById(R.id.item_notification).getVisibility());
        // The defaults before any change: shake off and blur 15.
        assertEquals("Off", settings.shakeLevelText.getText().toString());
        assertEquals("15", settings.blurText.getText().toString());

        // Row 2 of the shake list is the medium level, as the text checked below shows.
        choose(settings, R.id.item_shake_level, 2);
        setBlur(settings, 7);
        // One click on each switch inverts it. The reopened screen then shows auto play on and the
        // other four off, so auto play starts off and the others start on.
        for (int id : new int[]{R.id.switch_auto_play, R.id.switch_audio_focus, R.id.switch_lrc,
                R.id.switch_album_bg, R.id.switch_tint_navigation}) {
            settings.findViewById(id).performClick();
        }
        idle();
        assertEquals("Medium shake", settings.shakeLevelText.getText().toString());
        assertEquals("7", settings.blurText.getText().toString());

        // A second screen, built on its own, can show these values only if they were written to
        // storage rather than held in the first screen's views.
        SettingsActivity again = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertEquals("Medium shake", again.shakeLevelText.getText().toString());
        assertEquals("7", again.blurText.getText().toString());
        assertTrue(checked(again, R.id.switch_auto_play));
        assertFalse(checked(again, R.id.switch_audio_focus));
        assertFalse(checked(again, R.id.switch_lrc));
        assertFalse(checked(again, R.id.switch_album_bg));
        assertFalse(checked(again, R.id.switch_tint_navigation));
        // the back arrow closes the screen
        androidx.appcompat.widget.Toolbar toolbar = again.findViewById(R.id.toolbar);
        // The toolbar's back arrow is reached by its type among the toolbar's children, so each
        // ImageButton child is clicked.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof android.widget.ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
        assertTrue(again.isFinishing());
    }

    @Test
    public void thePlayingServiceFollowsShakeFocusAndBackgroundChoices() throws Exception {
        PlaybackHost.library(1, 30, 0xFFCC2200);
        MainActivity main = PlaybackHost.startMain();
        // Play/pause starts playback through the bound service; waitForTasks lets the background
        // work finish before the service and the panel are read.
        main.findViewById(R.id.panel_play_pause).performClick();
        PlaybackHost.waitForTasks();
        // The controller's binding is a PlaybackBinder here, and it exposes the service object so
        // its helpers can be inspected directly.
        MusicPlaybackService service = ((PlaybackBinder) main.playerController.binding).service;
        ImageView background = main.findViewById(R.id.panel_background);
        // assertSame: before any change, the panel shows the very portrait bitmap held in the
        // current session state, not a copy of it.
        assertSame(CallbackDispatcher.getInstance().getSessionState().portrait, PlaybackHost.shown(background));
        SettingsActivity settings = openSettings(main);

        // shake to skip: off at first, then listening at the chosen level
        assertFalse(service.mediaSessionHelper.shakeDetector.registered);
        // Row 3 turns shaking on and row 0 turns it off again. The detector's registered flag
        // follows each choice while the service keeps running, so no restart is needed.
        choose(settings, R.id.item_shake_level, 3);
        assertTrue(service.mediaSessionHelper.shakeDetector.registered);
        choose(settings, R.id.item_shake_level, 0);
        assertFalse(service.mediaSessionHelper.shakeDetector.registered);

        // with the audio focus choice off, losing the focus no longer pauses
        settings.findViewById(R.id.switch_audio_focus).performClick();
        // The listener is called directly with a permanent focus loss. With the switch off the
        // player keeps playing; after the second click turns it back on, the same loss pauses
        // playback.
        service.mediaSessionHelper.audioFocusListener.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        PlaybackHost.idle();
        assertTrue(main.playerController.isPlaying());
        settings.findViewById(R.id.switch_audio_focus).performClick();
        service.mediaSessionHelper.audioFocusListener.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        PlaybackHost.idle();
        assertFalse(main.playerController.isPlaying());

        // neither the portrait nor the album background: the screens show the skin again
        settings.findViewById(R.id.switch_lrc).performClick();
        settings.findViewById(R.id.switch_album_bg).performClick();
        PlaybackHost.waitForTasks();
        assertNull(PlaybackHost.shown(background));
    }

    @Test
    public void autoPlayStartsTheQueueWhenTheAppStarts() throws Exception {
        // The switch's stored choice is read when MainActivity starts, so the two-song queue is
        // already playing without any click on the main screen.
        PlaybackHost.library(2, 10);
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settings.findViewById(R.id.switch_auto_play).performClick();
        MainActivity main = PlaybackHost.startMain();
        assertTrue(main.playerController.isPlaying());
    }

    @Test
    public void aLanguageChoiceReopensTheAppInThatLanguage() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // Before any choice, the row reads as the system language.
        assertEquals("System language", settings.languageText.getText().toString());
        // the language in use: nothing happens
        choose(settings, R.id.item_language, 0);
        assertNull(shadowOf(settings).getNextStartedActivity());

        // Row 1 restarts the app at MainActivity. Building MainActivity from that intent shows its
        // strings in simplified Chinese.
        choose(settings, R.id.item_language, 1);
        Intent restart = shadowOf(settings).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
        MainActivity main = PlaybackHost.startMain(restart).get();
        assertEquals("本地音乐", ((TextView) main.findViewById(R.id.music_artist)).getText().toString());
        // A screen built afterwards carries the locale in its configuration, so the choice was
        // persisted and not only applied once.
        SettingsActivity reopened = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertEquals(Locale.SIMPLIFIED_CHINESE, reopened.getResources().getConfiguration().locale);
        assertEquals("简体中文", reopened.languageText.getText().toString());
        // Row 2 restarts the app again, and the same main screen label then comes out in a
        // different language.
        choose(reopened, R.id.item_language, 2);
        main = PlaybackHost.startMain(shadowOf(reopened).getNextStartedActivity()).get();
        assertEquals("本機音樂", ((TextView) main.findViewById(R.id.music_artist)).getText().toString());
    }

    @Test
    public void theBlurLevelIsTheRadiusOfTheBackground() throws Exception {
        // a picture of one-pixel stripes, as the current song's album art
        Bitmap stripes = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        // x % 8 < 4 makes columns 0–3 white and 4–7 black, repeating across all 64 columns, so the
        // picture has strong contrast between stripe blocks.
        for (int x = 0; x < 64; x++) {
            for (int y = 0; y < 64; y++) {
                stripes.setPixel(x, y, x % 8 < 4 ? Color.WHITE : Color.BLACK);
            }
        }
        ArtistPortrait session = new ArtistPortrait(app, "Painter");
        session.customPortrait = stripes;
        // Installing the session as the dispatcher's payload makes its custom portrait the picture
        // the blur setting re-renders.
        CallbackDispatcher.getInstance().payload = session;
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();

        // With radius 0, neighbouring output columns keep full contrast. If the portrait is a
        // quarter-size copy (16 wide, as checked at the end for the artist's picture), column 0
        // comes from source columns 0–3 (white) and column 1 from columns 4–7 (black).
        setBlur(settings, 0);
        Bitmap sharp = session.portrait;
        assertEquals(0xFFFFFFFF, sharp.getPixel(0, 8));
        assertEquals(0xFF000000, sharp.getPixel(1, 8));
        // At radius 25 a new bitmap replaces the old one. The red channels of the first two
        // columns then differ by less than 30 out of 255, meaning the stripes are smeared
        // together.
        setBlur(settings, 25);
        assertNotSame(sharp, session.portrait);
        assertTrue(Math.abs(Color.red(session.portrait.getPixel(0, 8)) - Color.red(session.portrait.getPixel(1, 8))) < 30);
        assertEquals(25, AppUtils.getPreferences(app).getInt("background_blur", 0));
        // the screens are told to redraw their backgrounds
        assertEquals("com.cytevia.greenmusic.THEME_CHANGE",
                shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1).getAction());

        // without the album background, the artist's picture is blurred from its file each time
        AppUtils.getPreferences(app).edit().putBoolean("show_album_bg", false).commit();
        // The file path follows the app's portrait cache layout: the normalised singer name gives
        // both the folder and the file name.
        String name = AppUtils.toPortraitName(AppUtils.normalizeSinger("Painter"));
        File file = new File(FileUtils.getCacheFilePath(app, "portrail") + File.separator + name, name);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            stripes.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The artist's portrait starts already blurred in memory, so the width checked below shows
        // the blur setting rebuilt it from the file written above.
        ArtistPortrait artist = new ArtistPortrait(app, "Painter");
        artist.portrait = AppUtils.blurBitmap(app, stripes);
        CallbackDispatcher.getInstance().payload = artist;
        // The same value is set twice, the second time unchanged. Afterwards the portrait is 16
        // pixels wide, a quarter of the 64-pixel stripes in the file.
        setBlur(settings, 5);
        setBlur(settings, 5);
        assertEquals(16, artist.portrait.getWidth());
    }

    @Test
    public void tintNavigationChangesTheBarsOfOpenScreens() {
        SkinActivity other = Robolectric.buildActivity(SkinActivity.class).setup().get();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // A second open screen starts with a transparent navigation bar; once the posted change
        // has run, the switch turns it black.
        assertEquals(Color.TRANSPARENT, other.getWindow().getNavigationBarColor());
        settings.findViewById(R.id.switch_tint_navigation).performClick();
        idle();
        assertEquals(Color.BLACK, other.getWindow().getNavigationBarColor());
        // this window has no navigation bar: the switch is shown greyed
        assertFalse(settings.findViewById(R.id.switch_tint_navigation).isEnabled());
    }

    @Test
    public void theAboutDialogsLinksOpenTheirTargets() throws Exception {
        // The update JSON is served from a temporary folder by a ReplacementServer, so the update
        // check needs no outside network. Its message field's || separator appears as a blank line
        // (\n\n) in the dialog, as checked at the end.
        File served = tmp.newFolder("server");
        File update = new File(served, "update/greenmusic_update.json");
        update.getParentFile().mkdirs();
        Files.write(update.toPath(), "{\"versionCode\":502,\"versionName\":\"5.0.2\",\"message\":\"Faster||Smaller\"}"
                .getBytes(StandardCharsets.UTF_8));
        ReplacementServer server = new ReplacementServer(served);
        // The address returned by start is stored as server_base_url, which the app's update check
        // uses as its base.
        AppUtils.putString(app, "server_base_url", server.start(0));
        try {
            SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
            // On this screen the item_skin row opens the about dialog, whose text includes 5.0.1,
            // older than the 5.0.2 the server offers.
            settings.findViewById(R.id.item_skin).performClick();
            AppDialog about = (AppDialog) ShadowDialog.getLatestDialog();
            assertTrue(((TextView) about.findViewById(2131296270)).getText().toString().contains("5.0.1"));

            // the record site and the feedback mail, each to an app that takes it
            PlaybackHost.resolvable(new Intent(Intent.ACTION_VIEW, Uri.parse("https://beian.miit.gov.cn/")));
            about.findViewById(2131296545).performClick();
            assertEquals("https://beian.miit.gov.cn/", shadowOf(settings).getNextStartedActivity().getDataString());
            PlaybackHost.resolvable(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:feedback@music.example")));
            about.getButton(AppDialog.BUTTON_NEUTRAL).performClick();
            assertEquals("mailto:feedback@music.example", shadowOf(settings).getNextStartedActivity().getDataString());

            // the privacy page in a dialog
            about.findViewById(2131296418).performClick();
            AppDialog privacy = (AppDialog) ShadowDialog.getLatestDialog();
            assertEquals("file:///android_asset/music-privacy.html", shadowOf((WebView) privacy.alert.view).getLastLoadedUrl());

            // the update check finds 5.0.2 on the server
            about.findViewById(2131296419).performClick();
            // The update check runs off the main thread; waiting lets it fetch the JSON and open
            // its dialog before the newest dialog is read.
            PlaybackHost.waitForTasks();
            AppDialog news = (AppDialog) ShadowDialog.getLatestDialog();
            assertEquals("Faster\n\nSmaller", news.alert.message.toString());
            assertTrue(news.alert.title.toString().endsWith("5.0.2"));
        } finally {
            // The server is stopped even when an assertion fails.
            server.stop();
        }
    }
}
