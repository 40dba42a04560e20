/*
 * Base class for player pages that keeps a reference to its PlayerHost while attached and
 * registers a broadcast receiver for a theme-change intent action. Registration in onAttach and
 * unregistration in onDetach are paired. Subclasses override the empty onThemeChanged hook.
 */
package app.player;

import android.content.IntentFilter;

import com.cytevia.music.activity.MainActivity;

import androidx.appcompat.app.AppCompatActivity;
import host.ShakeDetector;

import app.ui2.AppUtils;

import app.fragment.PlayerFragment;

public class BaseThemeFragment extends PlayerFragment {
    public PlayerHost host;

    public ShakeDetector themeReceiver;

    /**
     * True only when the host is attached, its play panel is open and its ViewPager shows the
     * given page. The host must be a MainActivity, or the cast throws.
     */
    public final boolean isCurrentPage(int page) {
        PlayerHost host = this.host;
        if (host != null) {
            MainActivity activity = (MainActivity) host;
            if (activity.inPlayPanel && activity.viewPager.getCurrentItem() == page) {
                return true;
            }
        }
        return false;
    }

    public void onThemeChanged() {
    }

    @Override
    public final void onAttach(AppCompatActivity activityHost) {
        super.onAttach(activityHost);
        // The attached context must implement PlayerHost, or this cast throws.
        this.host = (PlayerHost) attachedContext;
        ShakeDetector shakeDetector = new ShakeDetector(3, this);
        this.themeReceiver = shakeDetector;
        AppUtils.registerReceiver(activityHost, shakeDetector, new IntentFilter("com.cytevia.greenmusic.THEME_CHANGE"));
    }

    @Override
    public final void onDetach() {
        super.onDetach();
        this.host = null;
        // Both checks are needed: without an activity there is nothing to unregister from.
        if (this.themeReceiver != null && getActivity() != null) {
            getActivity().unregisterReceiver(this.themeReceiver);
        }
    }
}
