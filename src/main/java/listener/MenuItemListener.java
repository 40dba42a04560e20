package listener;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;

import com.cytevia.music.R;
import com.cytevia.music.activity.CropActivity;
import com.cytevia.music.activity.scan.ScanCustomFolderActivity;
import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.callback.BitmapCropCallback;

/**
 * Toolbar menu clicks of two screens, chosen by kind: 3 CropActivity saves the crop (and receives
 * the crop result), 4 ScanCustomFolderActivity ticks or clears every folder shown.
 */
public final class MenuItemListener implements Toolbar.OnMenuItemClickListener, BitmapCropCallback {
    public final int kind;
    public final Object target;

    public MenuItemListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final boolean onMenuItemClick(MenuItem item) {
        switch (this.kind) {
            case 3:
                if (item.getItemId() == R.id.menu_action) {
                    // Saved as JPEG at the highest quality; the result arrives in onBitmapCropped.
                    ((CropActivity) this.target).cropImageView.cropAndSaveImage(Bitmap.CompressFormat.JPEG, 100, this);
                }
                return false;
            default:
                if (item.getItemId() == R.id.menu_back) {
                    ScanCustomFolderActivity activity = (ScanCustomFolderActivity) this.target;
                    // pendingScan is set while every folder is ticked, so a second click clears them.
                    activity.fileAdapter.updateSelection(!activity.pendingScan);
                }
                return false;
        }
    }

    @Override
    public final void onBitmapCropped(Uri resultUri, int imageWidth, int imageHeight) {
        CropActivity activity = (CropActivity) this.target;
        // Set before finish, so onDestroy keeps the saved file.
        activity.resultDelivered = true;
        activity.setResult(Activity.RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, resultUri));
        activity.finish();
    }

    @Override
    public final void onCropFailure(Throwable t) {
        CropActivity activity = (CropActivity) this.target;
        activity.reportError(t);
        activity.finish();
    }
}
