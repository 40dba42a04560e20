/*
 * Crops the image named by EXTRA_INPUT_URI in the intent using uCrop's gesture view, at a 9:16
 * ratio and at most 1080×1920. On Done it saves a quality-100 JPEG to EXTRA_OUTPUT_URI. Success
 * returns RESULT_OK with the output URI. A load or crop failure returns UCrop.RESULT_ERROR with
 * the throwable. If the screen is destroyed without a successful save, the output file is deleted.
 * The cropAndSaveImage flag, set only by the success callback, is how onDestroy tells these cases
 * apart.
 */
package com.cytevia.greenmusic.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.animation.AccelerateInterpolator;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;

import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.callback.BitmapCropCallback;
import com.yalantis.ucrop.view.GestureCropImageView;
import com.yalantis.ucrop.view.OverlayView;
import com.yalantis.ucrop.view.TransformImageView;
import com.yalantis.ucrop.view.UCropView;
import com.cytevia.greenmusic.R;
import com.cytevia.greenmusic.util.FileUtil;

/**
 * 自主裁剪图片
 */

public class CropActivity extends BaseActivity {

    public UCropView mUCropView;
    public GestureCropImageView mGestureCropImageView;
    public OverlayView mOverlayView;

    /**
     * Becomes true only in onBitmapCropped, and it must be set before finish so that onDestroy
     * keeps the saved file.
     */
    public boolean cropAndSaveImage;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_uncrop);
        initView();
        initData();
        // setImageData needs the crop view from initView, so it must run after it.
        setImageData(getIntent());
    }

    private void initView() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("选择皮肤");
        toolbar.setNavigationOnClickListener(v -> finish());
        toolbar.inflateMenu(R.menu.menu_done);
        toolbar.getMenu().findItem(R.id.menu_done).setTitle("确定");
        toolbar.setOnMenuItemClickListener(item -> {
            if (item.getItemId() == R.id.menu_done) {
                cropAndSaveImage();
            }
            return false;
        });

        mUCropView = findViewById(R.id.ucrop);
        mGestureCropImageView = mUCropView.getCropImageView();
        mOverlayView = mUCropView.getOverlayView();
        // mImageListener is a field initializer further down the class. Field initializers run
        // before onCreate, so it is already non-null here.
        mGestureCropImageView.setTransformImageListener(mImageListener);
    }

    private void initData() {
        mGestureCropImageView.setScaleEnabled(true);
        mGestureCropImageView.setRotateEnabled(true);
        // 手机窗口比例 宽 ：高 = 9 ： 16
        mGestureCropImageView.setTargetAspectRatio(9 / 16f);
        // The 1080×1920 cap has the same 9:16 ratio as the crop frame.
        mGestureCropImageView.setMaxResultImageSizeX(1080);
        mGestureCropImageView.setMaxResultImageSizeY(1920);

        // 不显示裁剪网格
        mOverlayView.setShowCropGrid(false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // 未保存时先删除裁剪图片
        if (!cropAndSaveImage) {
            // The file removed is found by the output URI's path, the same URI the crop would have
            // written to.
            Uri outputUri = getIntent().getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
            if (outputUri != null) {
                FileUtil.deleteFile(outputUri.getPath());
            }
            setResult(RESULT_CANCELED);
        }
    }


    @Override
    public void onStop() {
        super.onStop();
        if (mGestureCropImageView != null) {
            // Animations are stopped whenever the screen leaves view.
            mGestureCropImageView.cancelAllAnimations();
        }
    }

    /**
     * This method extracts all data from the incoming intent and setups views properly.
     */
    public final void setImageData(@NonNull Intent intent) {
        Uri inputUri = intent.getParcelableExtra(UCrop.EXTRA_INPUT_URI);
        Uri outputUri = intent.getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
        // Both URIs are required. If either is missing, an error result carrying a
        // NullPointerException is set and the screen closes.
        if (inputUri != null && outputUri != null) {
            try {
                // If loading throws straight away, the caller gets an error result. Failures
                // reported later arrive through onLoadFailure.
                mGestureCropImageView.setImageUri(inputUri, outputUri);
            } catch (Exception e) {
                setResultError(e);
                finish();
            }
        } else {
            setResultError(new NullPointerException("inputUri or outputUri is empty"));
            finish();
        }
    }

    public void cropAndSaveImage() {
        // Quality 100 is the highest JPEG quality, and the output path comes from the URIs passed
        // to setImageUri.
        mGestureCropImageView.cropAndSaveImage(Bitmap.CompressFormat.JPEG, 100, new BitmapCropCallback() {

            @Override
            public void onBitmapCropped(@NonNull Uri resultUri, int imageWidth, int imageHeight) {
                cropAndSaveImage = true;
                setResultUri(resultUri);
                finish();
            }

            @Override
            public void onCropFailure(@NonNull Throwable t) {
                setResultError(t);
                finish();
            }
        });
    }

    /**
     * Sends the crop of success result
     *
     * @param uri a uri pointing to result file
     */
    public void setResultUri(Uri uri) {
        // The result uses the same extra key the caller used to supply the output URI.
        setResult(RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, uri));
    }

    /**
     * Sends the crop of error result
     *
     * @param throwable throwable with error message
     */
    public void setResultError(Throwable throwable) {
        setResult(UCrop.RESULT_ERROR, new Intent().putExtra(UCrop.EXTRA_ERROR, throwable));
    }

    public TransformImageView.TransformImageListener mImageListener = new TransformImageView.TransformImageListener() {
        @Override
        public void onRotate(float currentAngle) {
        }

        @Override
        public void onScale(float currentScale) {
        }

        @Override
        public void onLoadComplete() {
            // Once loading finishes, the crop view fades to full opacity over 300 ms.
            mUCropView.animate().alpha(1).setDuration(300).setInterpolator(new AccelerateInterpolator());
        }

        @Override
        public void onLoadFailure(@NonNull Exception e) {
            // A failed load returns the error to the caller and closes the screen.
            setResultError(e);
            finish();
        }

    };
}
