package helper;

import android.widget.CompoundButton;

import com.cytevia.music.activity.scan.ScanCustomActivity;
import com.cytevia.music.view.ColorSwitch;

import app.ui2.AppUtils;
import app.ui2.ThemeTint;

/**
 * The "scan small music files" switch: stores the choice under scanSmallMusic and re-tints the
 * switch for its new state.
 */
public final class SmallMusicListener implements CompoundButton.OnCheckedChangeListener {
    public final ScanCustomActivity activity;
    public final ColorSwitch colorSwitch;

    public SmallMusicListener(ScanCustomActivity activity, ColorSwitch colorSwitch) {
        this.activity = activity;
        this.colorSwitch = colorSwitch;
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        AppUtils.putBoolean(activity, "scanSmallMusic", isChecked);
        ThemeTint.tintSwitch(colorSwitch);
    }
}
