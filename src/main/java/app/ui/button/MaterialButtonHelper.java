/*
 * Builds and updates a MaterialButton's background from the configuration fields. The stack has a
 * fill shape, a surface shape carrying a stroke, and a ripple, wrapped in an InsetDrawable.
 * updateBackground rebuilds the whole stack and keeps its root in layerDrawable.
 * getMaterialDrawable and getStrokeDrawable find layers again by index, so those indices must
 * follow the construction order. updateTint and setShapeAppearance patch existing layers in place.
 * On API 21–22 setShapeAppearance rebuilds instead, as does updateInsets, whenever pressed is
 * false, and the padding is restored afterwards.
 */
package app.ui.button;

import color.MaterialColors;
import compat.DrawableCompat;
import core.ViewCompat;
import ripple.RippleDrawableCompat;
import ripple.RippleDrawableCompatState;
import ripple.RippleUtils;
import shape.MaterialShapeDrawable;
import shape.MaterialShapeDrawableState;
import shape.ShapeAppearanceModel;
import shape.Shapeable;

import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.InsetDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.RippleDrawable;
import android.os.Build;

import com.google.android.material.button.MaterialButton;

public final class MaterialButtonHelper {
    /**
     * The view whose background is replaced and whose padding is adjusted.
     */
    public final MaterialButton button;

    /**
     * Shared by every shape layer. It is stored before any rebuild because updateBackground reads
     * it when creating fresh layers.
     */
    public ShapeAppearanceModel shapeAppearance;

    /**
     * Passed to the InsetDrawable around the layers. updateInsets also shifts top and bottom
     * padding by any change in insetTop or insetBottom.
     */
    public int insetLeft;

    public int insetRight;

    public int insetTop;

    public int insetBottom;

    public int cornerRadius;

    /**
     * Applied to the fill and surface shapes in both updateBackground and updateTint.
     */
    public int strokeWidth;

    /**
     * Sanitized by RippleUtils and used as the ripple color on both API paths.
     */
    public ColorStateList strokeColor;

    /**
     * Becomes the stroke color of the fill shape.
     */
    public ColorStateList rippleColor;

    /**
     * Tint list of the fill shape. When iconTintMode is non-null, it sets the fill's tint mode.
     */
    public ColorStateList iconTint;

    public PorterDuff.Mode iconTintMode;

    /**
     * Passed to the fill shape as its elevation after each rebuild.
     */
    public int iconGravity;

    /**
     * When true, the surface stroke takes a color resolved from the button's theme. When false,
     * its stroke color is 0.
     */
    public boolean checkable = false;

    /**
     * While true, updateInsets skips the rebuild, and setShapeAppearance patches layers even on
     * API 21–22.
     */
    public boolean pressed = false;

    public boolean checkedState = false;

    public boolean shouldDrawSurface = true;

    public boolean hasRippleDrawable;

    /**
     * On API 21+ this is the ripple mask shape; on older versions it is the RippleDrawableCompat.
     * It is replaced on each rebuild.
     */
    public Drawable rippleDrawable;

    /**
     * Root used for index lookups. On API 21+ it is the RippleDrawable; otherwise it is the
     * three-layer stack inside the inset. It stays null until updateBackground runs.
     */
    public LayerDrawable layerDrawable;

    public static final boolean isLollipopOnly = Build.VERSION.SDK_INT >= 21
            && Build.VERSION.SDK_INT <= 22;

    public static final boolean isLollipop = Build.VERSION.SDK_INT >= 21;

    public MaterialButtonHelper(MaterialButton materialButton, ShapeAppearanceModel shapeAppearanceModel) {
        this.button = materialButton;
        this.shapeAppearance = shapeAppearanceModel;
    }

    /**
     * With three or more layers it returns layer 2, the RippleDrawableCompat on the pre-21 path.
     * With two layers, a RippleDrawable's content and mask, it returns layer 1, the mask shape. It
     * returns null before the first rebuild.
     */
    public final Shapeable getStrokeDrawable() {
        return layerDrawable != null && layerDrawable.getNumberOfLayers() > 1
                ? (layerDrawable.getNumberOfLayers() > 2 ? (Shapeable) layerDrawable.getDrawable(2)
                : (Shapeable) layerDrawable.getDrawable(1))
                : null;
    }

    // On the ripple path the shape layers sit inside an InsetDrawable at layer 0;
    // index 0 is the surface layer, index 1 the background layer.
    public final MaterialShapeDrawable getMaterialDrawable(boolean surface) {
        // Returns null before the first rebuild. On API 21+ it unwraps layer 0 of the
        // RippleDrawable, the InsetDrawable, to reach the two-layer stack. Older versions index
        // the root directly.
        return layerDrawable != null && layerDrawable.getNumberOfLayers() > 0
                ? (isLollipop
                ? (MaterialShapeDrawable) ((LayerDrawable) ((InsetDrawable) layerDrawable.getDrawable(0)).getDrawable())
                        .getDrawable(!surface ? 1 : 0)
                : (MaterialShapeDrawable) layerDrawable.getDrawable(!surface ? 1 : 0))
                : null;
    }

    public final void setShapeAppearance(ShapeAppearanceModel shapeAppearanceModel) {
        this.shapeAppearance = shapeAppearanceModel;
        // Here the whole background is rebuilt with the new model rather than patched. The four
        // padding values are read first and written back, because installing a new background can
        // change the view's padding.
        if (isLollipopOnly && !pressed) {
            MaterialButton materialButton = button;
            int paddingStart = ViewCompat.getPaddingStart(materialButton);
            int paddingTop = materialButton.getPaddingTop();
            int paddingEnd = ViewCompat.getPaddingEnd(materialButton);
            int paddingBottom = materialButton.getPaddingBottom();
            updateBackground();
            ViewCompat.setPaddingRelative(materialButton, paddingStart, paddingTop, paddingEnd, paddingBottom);
            return;
        }
        // Each lookup is null-checked because layerDrawable is null until updateBackground runs.
        if (getMaterialDrawable(false) != null) {
            getMaterialDrawable(false).setShapeAppearanceModel(shapeAppearanceModel);
        }
        if (getMaterialDrawable(true) != null) {
            getMaterialDrawable(true).setShapeAppearanceModel(shapeAppearanceModel);
        }
        if (getStrokeDrawable() != null) {
            getStrokeDrawable().setShapeAppearanceModel(shapeAppearanceModel);
        }
    }

    public final void updateInsets(int top, int bottom) {
        MaterialButton materialButton = button;
        int paddingStart = ViewCompat.getPaddingStart(materialButton);
        int paddingTop = materialButton.getPaddingTop();
        int paddingEnd = ViewCompat.getPaddingEnd(materialButton);
        int paddingBottom = materialButton.getPaddingBottom();
        // Padding moves by the change in inset so content keeps its place. For example, with top
        // padding 10, old insetTop 4 and new top 6, the new top padding is 10 + 6 - 4 = 12.
        int oldTop = insetTop;
        int oldBottom = insetBottom;
        insetBottom = bottom;
        insetTop = top;
        // The insets are stored even when no rebuild happens, so the next updateBackground applies
        // them.
        if (!pressed) {
            updateBackground();
        }
        ViewCompat.setPaddingRelative(
                materialButton,
                paddingStart,
                (paddingTop + top) - oldTop,
                paddingEnd,
                paddingBottom
                        + bottom
                        - oldBottom);
    }

    /**
     * Replaces the whole background with new layers. Anything set directly on the old layers is
     * lost unless a field also holds it.
     */
    public final void updateBackground() {
        MaterialShapeDrawable fill = new MaterialShapeDrawable(shapeAppearance);
        MaterialButton materialButton = button;
        fill.initializeElevationOverlay(materialButton.getContext());
        DrawableCompat.setTintList(fill, iconTint);
        PorterDuff.Mode mode = iconTintMode;
        if (mode != null) {
            DrawableCompat.setTintMode(fill, mode);
        }
        fill.drawableState.strokeWidth = strokeWidth;
        fill.invalidateSelf();

        ColorStateList colorStateList = rippleColor;
        MaterialShapeDrawableState fillState = fill.drawableState;
        // The list is compared by reference. onStateChange runs only when a different list is set,
        // so the shape picks its color for the current state.
        if (fillState.strokeColor != colorStateList) {
            fillState.strokeColor = colorStateList;
            fill.onStateChange(fill.getState());
        }

        MaterialShapeDrawable stroke = new MaterialShapeDrawable(shapeAppearance);
        stroke.setTint(0);
        // A theme color is resolved only when checkable; otherwise the surface stroke color is 0.
        int surfaceColor = checkable ? MaterialColors.getColor(materialButton, 2130968865) : 0;
        stroke.drawableState.strokeWidth = strokeWidth;
        stroke.invalidateSelf();
        ColorStateList colorList = ColorStateList.valueOf(surfaceColor);
        MaterialShapeDrawableState strokeState = stroke.drawableState;
        if (strokeState.strokeColor != colorList) {
            strokeState.strokeColor = colorList;
            stroke.onStateChange(stroke.getState());
        }

        Drawable inactiveRippleDrawable;
        // On API 21+ the platform RippleDrawable takes the inset two-layer stack as content and a
        // separate shape as its mask. The ripple itself becomes the root.
        if (isLollipop) {
            MaterialShapeDrawable rippleMask = new MaterialShapeDrawable(shapeAppearance);
            rippleDrawable = rippleMask;
            DrawableCompat.setTint(rippleMask, -1);
            RippleDrawable ripple =
                    new RippleDrawable(
                            RippleUtils.sanitizeRippleDrawableColor(strokeColor),
                            new InsetDrawable(
                                    new LayerDrawable(new Drawable[]{stroke, fill}),
                                    insetLeft, insetTop, insetRight, insetBottom),
                            rippleDrawable);
            inactiveRippleDrawable = ripple;
            layerDrawable = ripple;
        } else {
            ShapeAppearanceModel shapeAppearanceModel = shapeAppearance;
            MaterialShapeDrawable rippleShape = new MaterialShapeDrawable(shapeAppearanceModel);
            rippleDrawable = new RippleDrawableCompat(new RippleDrawableCompatState(rippleShape));

            DrawableCompat.setTintList(rippleDrawable, RippleUtils.sanitizeRippleDrawableColor(strokeColor));

            // Below API 21 the compat ripple is a third layer drawn above stroke and fill. The
            // inset wraps the whole stack, so the stored root is the stack without the inset.
            layerDrawable = new LayerDrawable(new Drawable[]{stroke, fill, rippleDrawable});
            inactiveRippleDrawable = new InsetDrawable(layerDrawable, insetLeft, insetTop, insetRight, insetBottom);
        }
        // Installs the root on API 21+, or the InsetDrawable on older versions.
        materialButton.setInternalBackground(inactiveRippleDrawable);

        // Only the fill gets the elevation and the view's current drawable state. That way it
        // shows the colors for the button's present state at once, without waiting for the next
        // state change.
        MaterialShapeDrawable materialDrawable = getMaterialDrawable(false);
        if (materialDrawable != null) {
            materialDrawable.setElevation(iconGravity);
            materialDrawable.setState(materialButton.getDrawableState());
        }
    }

    /**
     * Reapplies strokeWidth, the fill's stroke color and the surface stroke color to the existing
     * layers without rebuilding. It does nothing before the first updateBackground.
     */
    public final void updateTint() {
        MaterialShapeDrawable materialDrawable = getMaterialDrawable(false);
        MaterialShapeDrawable materialDrawable2 = getMaterialDrawable(true);
        if (materialDrawable != null) {
            materialDrawable.drawableState.strokeWidth = strokeWidth;
            materialDrawable.invalidateSelf();
            ColorStateList colorStateList = rippleColor;
            MaterialShapeDrawableState fillState = materialDrawable.drawableState;
            if (fillState.strokeColor != colorStateList) {
                fillState.strokeColor = colorStateList;
                materialDrawable.onStateChange(materialDrawable.getState());
            }
            // The surface is updated only when the fill exists, since both come from the same
            // stack.
            if (materialDrawable2 != null) {
                int surfaceColor = checkable ? MaterialColors.getColor(button, 2130968865) : 0;
                materialDrawable2.drawableState.strokeWidth = strokeWidth;
                materialDrawable2.invalidateSelf();
                ColorStateList colorList = ColorStateList.valueOf(surfaceColor);
                MaterialShapeDrawableState fillState2 = materialDrawable2.drawableState;
                if (fillState2.strokeColor != colorList) {
                    fillState2.strokeColor = colorList;
                    materialDrawable2.onStateChange(materialDrawable2.getState());
                }
            }
        }
    }
}
