package listener;

import android.app.Activity;
import android.view.View;

/**
 * The toolbar's back arrow on the secondary screens. Every kind closes its activity: 4
 * ColorActivity, 5 CropActivity, 6 SkinActivity, 7 CustomFolderActivity, 8 ScanCustomActivity,
 * 9 ScanCustomFolderActivity.
 */
public final class NavigationClickListener implements View.OnClickListener {
    public final int kind;
    public final Object target;

    public NavigationClickListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onClick(View view) {
        switch (this.kind) {
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            default:
                ((Activity) this.target).finish();
        }
    }
}
