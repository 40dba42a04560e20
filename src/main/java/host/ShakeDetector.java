package host;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.player.BaseThemeFragment;

/**
 * Receiver of the play panel's pages; kind 3 is the THEME_CHANGE broadcast, which makes the page
 * re-apply its lyric style.
 */
public final class ShakeDetector extends BroadcastReceiver {
    public final int kind;
    public final BaseThemeFragment fragment;

    public ShakeDetector(int kind, BaseThemeFragment fragment) {
        this.kind = kind;
        this.fragment = fragment;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        if (kind == 3) {
            fragment.onThemeChanged();
        }
    }
}
