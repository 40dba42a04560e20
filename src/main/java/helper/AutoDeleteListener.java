package helper;

import android.widget.CompoundButton;

import com.cytevia.music.activity.scan.ScanCustomActivity;

import app.ui2.AppUtils;

/**
 * Switches of the scan options screen, chosen by kind: 0 stores whether a scan removes library
 * records whose file no longer exists (auto_del_not_exists_record).
 */
public final class AutoDeleteListener implements CompoundButton.OnCheckedChangeListener {
    public final int kind;
    public final ScanCustomActivity activity;

    public AutoDeleteListener(int kind, ScanCustomActivity activity) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (this.kind) {
            case 0:
                AppUtils.putBoolean(activity, "auto_del_not_exists_record", isChecked);
                break;
        }
    }
}
