/*
 * The tests start MainActivity through PlaybackHost on a prepared library and trigger menu items
 * by id. They check the fallback path first, while no activity can handle the intent.
 * PlaybackHost.resolvable then makes the intent resolvable, and the same item is triggered again
 * to check the intent that gets launched. After each test, PlaybackHost.reset clears the host's
 * shared state, so the next test starts clean.
 */
package app.listener;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.media.audiofx.AudioEffect;
import android.widget.ListView;

import com.cytevia.music.R;
import com.cytevia.music.activity.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import app.alert.AppDialog;
import app.playback.PlaybackHost;
import app.ui2.AppUtils;

/**
 * The main menu's about item (donations) and the play menu's audio effects item.
 */
@RunWith(RobolectricTestRunner.class)
public class MainDialogClickListenerTest {
    /**
     * Used to read the app's preferences and its recorded broadcasts.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private MainActivity activity;

    @Before
    public void start() throws Exception {
        // The library must be set up before startMain, because the activity is built on it.
        PlaybackHost.library(2, 10);
        activity = PlaybackHost.startMain();
    }

    @After
    public void reset() throws Exception {
        // Host state is shared between tests, so it is reset after each one.
        PlaybackHost.reset();
    }

    /**
     * Opens the about dialog and clicks one of its two rows. populateItems makes the shadow create
     * the row views, because getChildAt returns nothing until they exist. idle then lets the
     * click's work finish.
     */
    private void pickAboutItem(int position) {
        activity.mainToolbar.getMenu().performIdentifierAction(R.id.action_about, 0);
        ListView list = ((AppDialog) ShadowDialog.getLatestDialog()).alert.listView;
        shadowOf(list).populateItems();
        assertEquals(2, list.getCount());
        list.performItemClick(list.getChildAt(position), position, position);
        PlaybackHost.idle();
    }

    @Test
    public void theAboutItemsOpenTheDonationApps() {
        ShadowActivity shadow = shadowOf(activity);
        // With no app able to handle the intent, nothing is started and a toast is shown instead.
        pickAboutItem(0);
        assertNull(shadow.getNextStartedActivity());
        assertEquals("请先安装支付宝", ShadowToast.getTextOfLatestToast());

        Intent alipay = new Intent(Intent.ACTION_VIEW).setPackage("com.eg.android.AlipayGphone");
        alipay.setData(android.net.Uri.parse("alipayqr://platformapi/startapp?saId=10000007&qrcode=https://qr.alipay.com/"));
        // The intent now resolves, so picking the same row starts an activity carrying the
        // expected data scheme.
        PlaybackHost.resolvable(alipay);
        pickAboutItem(0);
        assertTrue(shadow.getNextStartedActivity().getDataString().startsWith("alipayqr://platformapi/startapp"));

        Intent weChat = new Intent("com.tencent.mm.action.BIZSHORTCUT").setPackage("com.tencent.mm");
        PlaybackHost.resolvable(weChat);
        // Only the second app's intent is made resolvable here, and row 1 is picked.
        pickAboutItem(1);
        // the QR picture went to the gallery, then the scanner opened
        Intent scanner = shadow.getNextStartedActivity();
        assertEquals("com.tencent.mm.action.BIZSHORTCUT", scanner.getAction());
        assertTrue(scanner.getBooleanExtra("LauncherUI.From.Scaner.Shortcut", false));
        // The save toast is the latest one, so it came after the picture was stored.
        assertEquals(activity.getString(R.string.save_dialog_alert), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theEffectsItemOpensTheSystemPanelWhoseChoiceAppliesOnEachPlay() {
        // Playing first gives the player an audio session; its id must then appear in the panel
        // intent.
        activity.findViewById(R.id.panel_play_pause).performClick();
        PlaybackHost.idle();
        int session = activity.playerController.getAudioSessionId();

        activity.menuToolbar.getMenu().performIdentifierAction(R.id.action_vfx, 0);
        // No activity handles the effects panel intent yet, so only a toast is shown.
        assertEquals(activity.getString(R.string.equalizer_not_supported), ShadowToast.getTextOfLatestToast());

        PlaybackHost.resolvable(new Intent(AudioEffect.ACTION_DISPLAY_AUDIO_EFFECT_CONTROL_PANEL));
        activity.menuToolbar.getMenu().performIdentifierAction(R.id.action_vfx, 0);
        // The panel is started for a result and carries the session id and the package name as
        // extras.
        ShadowActivity.IntentForResult panel = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(AudioEffect.ACTION_DISPLAY_AUDIO_EFFECT_CONTROL_PANEL, panel.intent.getAction());
        assertEquals(session, panel.intent.getIntExtra(AudioEffect.EXTRA_AUDIO_SESSION, -1));
        assertEquals("com.cytevia.music", panel.intent.getStringExtra(AudioEffect.EXTRA_PACKAGE_NAME));
        // The preference stays false until the panel returns.
        assertFalse(AppUtils.getPreferences(app).getBoolean("apply_audio_effect", false));

        // After RESULT_OK, earlier broadcasts are cleared so that only those sent by the skip are
        // examined.
        shadowOf(activity).receiveResult(panel.intent, Activity.RESULT_OK, null);
        shadowOf(app).clearBroadcastIntents();
        activity.findViewById(R.id.skip_forward).performClick();
        PlaybackHost.idle();
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        Intent open = null;
        // The loop keeps the last open-session broadcast. If none was sent, open stays null and
        // the assertion fails with a NullPointerException.
        for (Intent intent : sent) {
            if (AudioEffect.ACTION_OPEN_AUDIO_EFFECT_CONTROL_SESSION.equals(intent.getAction())) {
                open = intent;
            }
        }
        // The session id is read again after the skip, so the check compares against the player's
        // current session.
        assertEquals(activity.playerController.getAudioSessionId(), open.getIntExtra(AudioEffect.EXTRA_AUDIO_SESSION, -1));
    }
}
