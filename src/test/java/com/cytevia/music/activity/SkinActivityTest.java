/*
 * Covers the skin screen: choosing a built-in picture, picking and cropping an image into a new
 * skin, deleting a custom skin with a long press, and choosing a theme colour in ColorActivity.
 * Each test acts on grid cells, either freshly bound by cell or taken from the grid's own
 * children. It then idles the main looper or waits for PlaybackHost tasks before reading
 * backgrounds, preferences and tint. The privacy flag, background and cached theme colour are set
 * before each test, and PlaybackHost and the colour are reset after it. SelfSetMatrixShadow lets
 * uCrop's image view move the picked picture under Robolectric.
 */
package com.cytevia.music.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;

import com.cytevia.music.R;
import com.cytevia.music.view.ColorPicker;
import com.yalantis.ucrop.UCrop;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import app.alert.AppDialog;
import app.model.ArtistKey;
import app.playback.PlaybackHost;
import app.ui2.AppUtils;
import app.ui2.FileUtils;
import app.ui2.ThemeTint;

/**
 * Skins (built-in, picked and cropped, deleted) and the theme colour, from the main menu's skin
 * item onward.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = SelfSetMatrixShadow.class)
public class SkinActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void privacyAccepted() {
        AppUtils.getPreferences(app).edit().putBoolean("privacy", true).commit();
        AppUtils.refreshBackground(app, true);
        // cachedColor is a static field, so it is cleared before and after each test rather than
        // left over from the previous one.
        ThemeTint.cachedColor = 0;
    }

    @After
    public void reset() throws Exception {
        PlaybackHost.reset();
        ThemeTint.cachedColor = 0;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The skin grid's cell at a position, bound as the grid binds it. */
    private static View cell(SkinActivity skins, int position) {
        return skins.adapter.getView(position, null, skins.gridView);
    }

    /**
     * Mirrors a user's path: the toolbar's skin item must start SkinActivity, and the recorded
     * intent then builds it.
     */
    private SkinActivity openSkinsFromMainMenu(MainActivity main) {
        main.mainToolbar.getMenu().performIdentifierAction(R.id.action_skin, 0);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(SkinActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(SkinActivity.class, intent).setup().get();
    }

    @Test
    public void aBuiltInSkinBecomesTheBackgroundOfEveryScreen() throws Exception {
        // Main and settings screens are opened before the skin changes, so the test can check that
        // screens already open also change their background.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        SkinActivity skins = openSkinsFromMainMenu(main);
        // the assets' skins, the first cell opening the colour picker and the last the gallery
        assertEquals(4, skins.adapter.getCount());
        assertEquals("20_ocean.png", ((ArtistKey) skins.adapter.getItem(2)).name);
        // each cell loads its picture through the image loader
        PlaybackHost.waitForTasks();
        assertNotNull(PlaybackHost.shown(skins.gridView.getChildAt(2).findViewById(R.id.item_skin_cover)));

        cell(skins, 2).performClick();
        idle();

        assertEquals("20_ocean.png", AppUtils.getCurrentSkin(app));
        Bitmap ocean;
        // The asset is decoded here only to compare its top-left pixel with the background shown.
        try (InputStream in = app.getAssets().open("skin/20_ocean.png")) {
            ocean = BitmapFactory.decodeStream(in);
        }
        Bitmap background = PlaybackHost.shown(skins.findViewById(R.id.background));
        assertEquals(ocean.getPixel(0, 0), background.getPixel(0, 0));
        // assertSame: the settings and main screens show the very same bitmap object as the skin
        // screen.
        assertSame(background, PlaybackHost.shown(settings.findViewById(R.id.background)));
        assertSame(background, PlaybackHost.shown(main.findViewById(R.id.panel_background)));
        // the chosen cell carries the mark
        assertEquals(View.VISIBLE, cell(skins, 2).findViewById(R.id.item_skin_select_mask).getVisibility());
        assertEquals(View.GONE, cell(skins, 1).findViewById(R.id.item_skin_select_mask).getVisibility());
    }

    @Test
    public void aPickedImageIsCroppedToNineBySixteenAndBecomesASkin() throws Exception {
        SkinActivity skins = Robolectric.buildActivity(SkinActivity.class).setup().get();
        ShadowActivity shadowSkins = shadowOf(skins);
        // With four cells, cell 3 is the gallery cell.
        cell(skins, 3).performClick();
        // no gallery app: a toast, nothing started
        assertNull(shadowSkins.getNextStartedActivity());

        // Once an app resolves the image-pick intent, the same click starts it for a result.
        PlaybackHost.resolvable(new Intent(Intent.ACTION_GET_CONTENT).setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*"));
        cell(skins, 3).performClick();
        ShadowActivity.IntentForResult pick = shadowSkins.getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());

        // A plain 300×400 picture is written to the cache and handed back as the pick result.
        Bitmap picture = Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888);
        picture.eraseColor(0xFF3366CC);
        File picked = new File(app.getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(picked)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Delivering the pick makes SkinActivity start the crop screen with UCrop.REQUEST_CROP.
        shadowSkins.receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        ShadowActivity.IntentForResult cropping = shadowSkins.getNextStartedActivityForResult();
        assertEquals(UCrop.REQUEST_CROP, cropping.requestCode);

        CropActivity crop = Robolectric.buildActivity(CropActivity.class, cropping.intent).setup().get();
        // The picture loads in the background; after the wait the crop view is fully opaque.
        PlaybackHost.waitForTasks();
        assertEquals(1f, crop.cropView.getAlpha(), 0f);
        ((androidx.appcompat.widget.Toolbar) crop.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.menu_action, 0);
        // The menu action crops and saves in the background; after the wait the activity has
        // finished with RESULT_OK.
        PlaybackHost.waitForTasks();

        assertTrue(crop.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
        Uri output = UCrop.getOutput(shadowOf(crop).getResultIntent());
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(output.getPath(), bounds);
        // Only the bounds are decoded. Width over height must be within 0.03 of 9/16 (0.5625); for
        // example 225×400, the largest 9:16 area of the 300×400 picture, gives exactly 0.5625.
        assertEquals(9 / 16f, bounds.outWidth / (float) bounds.outHeight, 0.03f);

        // Handing the crop's result back adds the saved file as a skin. There are now five cells,
        // with the new one at 3, just before the gallery cell, keyed by the output path.
        shadowSkins.receiveResult(cropping.intent, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
        // the cropped picture is listed before the gallery cell
        assertEquals(5, skins.adapter.getCount());
        ArtistKey custom = (ArtistKey) skins.adapter.getItem(3);
        assertEquals(output.getPath(), custom.key);
        // Selecting the new cell stores its name as the current skin.
        cell(skins, 3).performClick();
        idle();
        assertEquals(custom.name, AppUtils.getCurrentSkin(app));
        assertNotNull(PlaybackHost.shown(skins.findViewById(R.id.background)));
    }

    @Test
    public void longPressDeletesACustomSkinAndTheNextSkinTakesOver() throws Exception {
        // A 9×16 JPEG in the skin cache folder makes a custom skin, and skin_checked_name marks it
        // as in use before the screen opens.
        File dir = new File(FileUtils.getCacheFilePath(app, "skin"));
        dir.mkdirs();
        File custom = new File(dir, "1.jpg");
        Bitmap picture = Bitmap.createBitmap(9, 16, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(custom)) {
            picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        AppUtils.putString(app, "skin_checked_name", "1.jpg");
        SkinActivity skins = Robolectric.buildActivity(SkinActivity.class).setup().get();
        // The custom file adds one cell to the four.
        assertEquals(5, skins.adapter.getCount());
        // built-in skins cannot be deleted
        assertFalse(skins.gridView.getChildAt(1).performLongClick());

        // Child 3 is the custom skin. Confirming with the dialog's positive button deletes the
        // file and removes its cell.
        assertTrue(skins.gridView.getChildAt(3).performLongClick());
        AppDialog dialog = (AppDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(AppDialog.BUTTON_POSITIVE).performClick();
        idle();

        assertFalse(custom.exists());
        assertEquals(4, skins.adapter.getCount());
        // the deleted skin was in use: the first built-in picture replaces it
        assertEquals("10_forest.png", AppUtils.getCurrentSkin(app));
    }

    @Test
    public void thePickedThemeColourTintsTheScreens() throws Exception {
        SkinActivity skins = Robolectric.buildActivity(SkinActivity.class).setup().get();
        // Cell 0 opens ColorActivity for a result.
        cell(skins, 0).performClick();
        ShadowActivity.IntentForResult opened = shadowOf(skins).getNextStartedActivityForResult();
        assertEquals(ColorActivity.class.getName(), opened.intent.getComponent().getClassName());
        ColorActivity colors = Robolectric.buildActivity(ColorActivity.class, opened.intent).setup().get();
        androidx.appcompat.widget.Toolbar toolbar = colors.findViewById(R.id.toolbar);

        // nothing picked: the screen closes without a result
        toolbar.getMenu().performIdentifierAction(R.id.menu_action, 0);
        // Saving with nothing picked finishes the screen with RESULT_CANCELED.
        assertTrue(colors.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(colors).getResultCode());

        // A fresh ColorActivity is built from the same intent for a real pick.
        colors = Robolectric.buildActivity(ColorActivity.class, opened.intent).setup().get();
        toolbar = colors.findViewById(R.id.toolbar);
        ColorPicker picker = colors.findViewById(R.id.color_picker);
        // a touch on the wheel, half way out to its rim
        float x = picker.getWidth() / 2f + picker.radius / 2f;
        float y = picker.radius + picker.margin;
        long now = SystemClock.uptimeMillis();
        // A single ACTION_DOWN is enough for a pick: selectedColor moves off -1 and the preview
        // drawable takes the same colour.
        picker.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        int picked = colors.selectedColor;
        assertTrue(picked != -1);
        assertEquals(picked, ((ColorDrawable) colors.colorPreview.getDrawable()).getColor());

        // themeColor is read once before saving, so the check below shows the saved pick replaces
        // a value it had already returned.
        ThemeTint.themeColor(app);
        toolbar.getMenu().performIdentifierAction(R.id.menu_action, 0);
        assertEquals(Activity.RESULT_OK, shadowOf(colors).getResultCode());
        assertEquals(picked, AppUtils.getThemeColor(app));
        // A colour skin is stored as the colour's decimal int string; for example opaque red
        // 0xFFFF0000 would be stored as "-65536".
        assertEquals(String.valueOf(picked), AppUtils.getCurrentSkin(app));
        assertEquals(picked, ThemeTint.themeColor(app));
        // a colour skin has no picture behind the screens
        idle();
        // After the idle, the skin screen's background shows no bitmap.
        assertNull(PlaybackHost.shown(skins.findViewById(R.id.background)));

        // Returning the result to SkinActivity puts the mark on cell 0.
        shadowOf(skins).receiveResult(opened.intent, Activity.RESULT_OK, null);
        assertEquals(View.VISIBLE, cell(skins, 0).findViewById(R.id.item_skin_select_mask).getVisibility());
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // Dialogs on other screens use the colour: the shake dialog's negative button text is
        // tinted with it.
        settings.findViewById(R.id.item_shake_level).performClick();
        AppDialog dialog = (AppDialog) ShadowDialog.getLatestDialog();
        assertEquals(picked, dialog.getButton(AppDialog.BUTTON_NEGATIVE).getCurrentTextColor());

        // white (value bar at its right end, then the wheel's centre) is a pick too
        colors = Robolectric.buildActivity(ColorActivity.class, opened.intent).setup().get();
        picker = colors.findViewById(R.id.color_picker);
        // height - 1 keeps the first touch inside the view at its bottom-right corner. The second
        // touch, at the horizontal middle and the earlier y, must come out as Color.WHITE, as
        // checked below.
        picker.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, picker.getWidth(), picker.getHeight() - 1, 0));
        picker.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, picker.getWidth() / 2f, y, 0));
        ((androidx.appcompat.widget.Toolbar) colors.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.menu_action, 0);
        assertEquals(Activity.RESULT_OK, shadowOf(colors).getResultCode());
        assertEquals(Color.WHITE, AppUtils.getThemeColor(app));
    }
}
