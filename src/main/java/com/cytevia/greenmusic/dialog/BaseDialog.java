/*
 * Gives dialogs a theme refresh tied to their window lifetime: a receiver for the THEME_CHANGE
 * action is registered when the window attaches and unregistered when it detaches, so broadcasts
 * reach only a dialog that is on screen. Each broadcast runs applyThemeColor, which calls the
 * overridable onThemeChanged hook and then resets the bottom padding height and the background
 * image. Subclasses call applyThemeColor themselves for the first paint, since the receiver only
 * reacts to later broadcasts.
 */
package com.cytevia.greenmusic.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.widget.ImageView;

import com.cytevia.greenmusic.R;
import com.cytevia.greenmusic.util.ArtistHelper;
import com.cytevia.greenmusic.util.NavigationHelper;
import com.cytevia.greenmusic.util.Utils;

public abstract class BaseDialog extends Dialog {

    public ThemeChangeBroadcast mThemeChangeBroadcast;

    public BaseDialog(Activity activity, int themeResId) {
        super(activity, themeResId);
        init(activity);
    }

    /**
     * Runs from the constructor to create the receiver; onAttachedToWindow registers it and
     * onDetachedFromWindow unregisters it.
     */
    public final void init(Activity activity) {
        // Recording the activity lets applyNavigationHeight pass it to NavigationHelper through
        // getOwnerActivity.
        setOwnerActivity(activity);
        mThemeChangeBroadcast = new ThemeChangeBroadcast();
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (mThemeChangeBroadcast != null)
            Utils.registerReceiver(getContext(), mThemeChangeBroadcast, new IntentFilter("com.cytevia.greenmusic.THEME_CHANGE"));
    }

    @Override
    public void onDetachedFromWindow() {
        if (mThemeChangeBroadcast != null)
            getContext().unregisterReceiver(mThemeChangeBroadcast);
        super.onDetachedFromWindow();
    }

    public class ThemeChangeBroadcast extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            applyThemeColor();
        }
    }

    /**
     * The order is hook first, then padding, then background image, so a subclass override of
     * onThemeChanged runs before the shared views are updated.
     */
    public void applyThemeColor() {
        onThemeChanged();
        applyNavigationHeight();
        applyBackgroundImage();
    }

    public void onThemeChanged() {
    }

    public final void applyNavigationHeight() {
        NavigationHelper.setNavHeight(getOwnerActivity(), findViewById(R.id.bottom_padding));
    }

    public final void applyBackgroundImage() {
        ImageView backgroundImage = findViewById(R.id.background_image);
        if (backgroundImage != null)
            backgroundImage.setImageBitmap(ArtistHelper.getBackgroundImage(getContext()));
    }
}
