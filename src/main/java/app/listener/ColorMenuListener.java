/*
 * Handles the confirm item on the color-picking screen. When a color was picked, it saves it as
 * the theme color, refreshes theme state and returns a success result; then it closes the screen.
 */
package app.listener;

import android.content.Intent;
import android.os.Build;
import android.view.MenuItem;

import com.cytevia.music.R;
import com.cytevia.music.activity.ColorActivity;

import app.ui2.AppUtils;
import app.ui2.ThemeTint;
import callback.OnColorChangedListener;
import androidx.appcompat.widget.Toolbar.OnMenuItemClickListener;

public final class ColorMenuListener implements OnMenuItemClickListener, OnColorChangedListener {
    public final ColorActivity activity;

    public ColorMenuListener(ColorActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        if (item.getItemId() == R.id.menu_action) {
            ColorActivity color = this.activity;
            // Without a pick the screen closes without saving or setting a result.
            if (color.colorPicked) {
                ThemeTint.cachedColor = 0;
                // The same value is saved as an int under theme_color and as decimal text under
                // skin_checked_name; for example, 0xFF00FF00 is stored as -16711936 and
                // "-16711936".
                AppUtils.putInt(color.selectedColor, color, "theme_color");
                AppUtils.putString(color, "skin_checked_name", color.selectedColor + "");
                AppUtils.refreshBackground(color, true);
                if (Build.VERSION.SDK_INT >= 24) {
                    color.sendBroadcast(new Intent("com.cytevia.greenmusic.NOTIFY_LYRIC_LOCK"));
                }
                // -1 is Activity.RESULT_OK.
                color.setResult(-1);
            }
            color.finish();
        }
        // false is returned for every item, the handled one included.
        return false;
    }
}
