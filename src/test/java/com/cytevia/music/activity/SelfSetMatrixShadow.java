package com.cytevia.music.activity;

import android.graphics.Matrix;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLegacyMatrix;

/**
 * Robolectric's legacy Matrix clears itself in set(itself), which a device does not; uCrop's
 * image view calls exactly that after every transform, so without this the picked image never
 * leaves the identity position and the crop rectangle falls outside it.
 */
@Implements(value = Matrix.class, isInAndroidSdk = false)
public class SelfSetMatrixShadow extends ShadowLegacyMatrix {
    @Implementation
    @Override
    protected void set(Matrix src) {
        if (src == null || Shadow.extract(src) != this) {
            super.set(src);
        }
    }
}
