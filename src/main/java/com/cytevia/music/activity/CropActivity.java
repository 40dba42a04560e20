/*
 * Crops the image at the intent's input URI into its output URI, using uCrop's view with scaling
 * and rotation enabled. The crop frame is fixed at 0.5625 width to height and the result is capped
 * at 1080 by 1920. A missing URI or a failure loading the image is returned as a RESULT_ERROR
 * result carrying the throwable, and the activity finishes. If the activity is destroyed before
 * resultDelivered becomes true, the output file is deleted and RESULT_CANCELED is set.
 */
package com.cytevia.music.activity;

import listener.MenuItemListener;
import listener.NavigationClickListener;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;

import app.listener.BaseThemeActivity;
import app.listener.CropLoadListener;
import app.ui2.FileUtils;

import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.view.CropImageView;
import com.yalantis.ucrop.view.GestureCropImageView;
import com.yalantis.ucrop.view.OverlayView;
import com.yalantis.ucrop.view.UCropView;
import com.cytevia.music.R;

import java.io.File;
import java.io.IOException;

public class CropActivity extends BaseThemeActivity {
    public static final int DEFAULT_FLAGS;

    static {
        DEFAULT_FLAGS = 0;
    }

    public UCropView cropView;
    public GestureCropImageView cropImageView;
    public OverlayView overlayView;
    /**
     * Kept as a field so one listener instance is attached to the crop view for the activity's
     * whole life.
     */
    public final CropLoadListener transformListener = new CropLoadListener(this);
    /**
     * Starts false, so onDestroy treats the crop as abandoned unless this is set to true before
     * the activity is destroyed.
     */
    public boolean resultDelivered;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crop);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("选择皮肤");
        toolbar.setNavigationOnClickListener(new NavigationClickListener(5, this));
        toolbar.inflateMenu(R.menu.menu_action);
        toolbar.getMenu().findItem(R.id.menu_action).setTitle("确定");
        toolbar.setOnMenuItemClickListener(new MenuItemListener(3, this));

        cropView = (UCropView) findViewById(R.id.ucrop);
        cropImageView = cropView.getCropImageView();
        overlayView = cropView.getOverlayView();
        cropImageView.setTransformImageListener(transformListener);
        cropImageView.setScaleEnabled(true);
        cropImageView.setRotateEnabled(true);

        // 0.5625 equals 1080 / 1920, so the frame ratio matches the maximum output size set on the
        // next two lines.
        cropImageView.setTargetAspectRatio(0.5625f);
        cropImageView.setMaxResultImageSizeX(1080);
        cropImageView.setMaxResultImageSizeY(1920);

        overlayView.setShowCropGrid(false);

        Intent intent = getIntent();
        Uri inputUri = intent.getParcelableExtra(UCrop.EXTRA_INPUT_URI);
        Uri outputUri = intent.getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
        // Both URIs are required; if either is absent nothing is loaded and an error result is
        // returned.
        if (inputUri != null && outputUri != null) {
            try {
                cropImageView.setImageUri(inputUri, outputUri);
            } catch (Exception e) {
                // The error result is set before finish so the caller receives it instead of a
                // plain cancel.
                reportError(e);
                finish();
            }
        } else {
            reportError(new NullPointerException("inputUri or outputUri is empty"));
            finish();
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        if (!resultDelivered) {
            // no crop result was delivered, so drop the output file
            Uri uri = getIntent().getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
            if (uri != null) {
                String filePath = uri.getPath();
                String rootPath = FileUtils.externalStorageRoot;
                // The output file is deleted only when its canonical path lies under
                // FileUtils.externalStorageRoot. An output URI pointing anywhere else is left untouched.
                if (filePath != null && isInsideRoot(new File(filePath), rootPath)) {
                    new File(filePath).delete();
                }
            }

            setResult(RESULT_CANCELED);
        }
    }

    /**
     * Canonical paths resolve ".." segments and links before the comparison. A separator is
     * appended to the root so a sibling folder sharing its name prefix is rejected: with root
     * /sdcard the prefix is "/sdcard/", so "/sdcard2/a.jpg" fails while "/sdcard/a.jpg" passes.
     * The root itself also fails. A null root or an IOException gives false, so nothing is
     * deleted.
     */
    private static boolean isInsideRoot(File file, String rootPath) {
        if (rootPath == null) {
            return false;
        }
        try {
            String base = new File(rootPath).getCanonicalPath();
            String target = file.getCanonicalPath();
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return target.startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }

    @Override
    public final void onStop() {
        super.onStop();
        // The view is checked for null before its animations are cancelled.
        CropImageView view = cropImageView;
        if (view != null) {
            view.cancelAllAnimations();
        }
    }

    /**
     * Returns the error to the caller as the crop error result.
     *
     * @param error - error that was thrown.
     */
    public final void reportError(@NonNull Throwable error) {
        setResult(UCrop.RESULT_ERROR, new Intent().putExtra(UCrop.EXTRA_ERROR, error));
    }
}
