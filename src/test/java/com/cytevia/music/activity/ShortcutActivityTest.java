/*
 * Checks that the launcher shortcut declared for MainActivity starts playback through
 * ShortcutActivity without showing a screen. launcherShortcut follows the meta-data to the
 * shortcut XML and rebuilds the first intent tag found there, so the test uses whatever the app
 * declares. The shortcut activity only runs onCreate, then PlayerHost starts the service. The
 * first song must be playing, the activity finishing and no other activity started.
 */
package com.cytevia.music.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.XmlResourceParser;

import com.cytevia.music.service.MusicPlaybackService;
import com.cytevia.music.service.PlayerHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.xmlpull.v1.XmlPullParser;

import app.playback.PlaybackHost;

@RunWith(RobolectricTestRunner.class)
public class ShortcutActivityTest {
    /**
     * Resetting both before and after keeps any playback state left by earlier tests out of this
     * one and out of the next.
     */
    @Before
    @After
    public void reset() throws Exception {
        PlaybackHost.reset();
    }

    /** The launcher's shortcut: the intent that MainActivity's android.app.shortcuts declares. */
    static Intent launcherShortcut(PlayerHost host) throws Exception {
        // The meta-data value is the resource id of the shortcuts XML.
        int xml = host.app.getPackageManager().getActivityInfo(new ComponentName(host.app, MainActivity.class),
                PackageManager.GET_META_DATA).metaData.getInt("android.app.shortcuts");
        XmlResourceParser parser = host.app.getResources().getXml(xml);
        String ns = "http://schemas.android.com/apk/res/android";
        // Only the first intent tag is used; XML without one fails with the AssertionError below.
        while (parser.next() != XmlPullParser.END_DOCUMENT) {
            if (parser.getEventType() == XmlPullParser.START_TAG && "intent".equals(parser.getName())) {
                return new Intent(parser.getAttributeValue(ns, "action")).setClassName(
                        parser.getAttributeValue(ns, "targetPackage"), parser.getAttributeValue(ns, "targetClass"));
            }
        }
        throw new AssertionError("no shortcut intent");
    }

    @Test
    public void launcherShortcutStartsPlaybackWithoutOpeningTheApp() throws Exception {
        PlaybackHost.library(2, 30);
        PlayerHost host = new PlayerHost();
        Intent shortcut = launcherShortcut(host);
        assertEquals(ShortcutActivity.class.getName(), shortcut.getComponent().getClassName());
        // Only create() runs: the shortcut activity must do its work and finish from onCreate
        // alone.
        ShortcutActivity activity = Robolectric.buildActivity(ShortcutActivity.class, shortcut).create().get();
        MusicPlaybackService service = host.start();
        assertTrue(service.binder.isPlaying());
        assertEquals("Song 1", service.binder.getCurrentSong().title);
        assertTrue(activity.isFinishing());
        assertNull(shadowOf(host.app).getNextStartedActivity());
    }
}
