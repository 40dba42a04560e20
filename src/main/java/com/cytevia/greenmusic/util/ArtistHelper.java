package com.cytevia.greenmusic.util;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;

import com.cytevia.greenmusic.R;
import com.cytevia.greenmusic.model.ArtistBitmap;
import com.cytevia.greenmusic.model.ArtistInfo;
import com.cytevia.greenmusic.service.ArtistCache;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Artist and background images: where an artist's portrait is stored and fetched, the small
 * round and square covers, the blurred screen-sized background, the skin image behind every
 * screen, and the broadcast that makes the screens apply a changed background.
 */
public abstract class ArtistHelper {

    /**
     * Base address of the artist portrait server; a portrait is at BASE + name + "/1.jpg".
     */
    public static final String PORTRAIT_BASE_URL = "https://cdn.example/portrail/";

    /**
     * Edge of the small covers in pixels.
     */
    public static final int MINI_SIZE = 300;

    /**
     * Width the background is reduced to before it is blurred.
     */
    public static final int BACKGROUND_WIDTH = 360;

    /**
     * The skin image in use and the skin name it was read for.
     */
    public static Bitmap skinImage;
    public static String skinImageName;

    public static Bitmap defaultArtist;

    /**
     * The stored portrait of the artist, or null when none is stored or the artist is unknown.
     */
    public static String getLocalPath(Context context, String artist) {
        if (isUnknown(artist)) {
            return null;
        }
        File file = getLocalFile(context, artist);
        return file.exists() ? file.getPath() : null;
    }

    public static File getLocalFile(Context context, String artist) {
        return new File(FileUtil.getPath(context, "portrail") + File.separator + artist, artist);
    }

    /**
     * The portrait address on the server, or null when the artist is unknown.
     */
    public static String getOnlinePath(String artist) {
        if (isUnknown(artist)) {
            return null;
        }
        return PORTRAIT_BASE_URL + Uri.encode(artist) + "/1.jpg";
    }

    public static boolean isUnknown(String artist) {
        return TextUtils.isEmpty(artist) || TextUtils.isEmpty(artist.trim()) || "<unknown>".equals(artist);
    }

    /**
     * Stores a downloaded portrait as JPEG where getLocalPath finds it.
     */
    public static void saveArtist(Context context, Bitmap bitmap, String artist) {
        if (bitmap == null || isUnknown(artist)) {
            return;
        }
        File file = getLocalFile(context, artist);
        FileUtil.createDirectory(file.getParent());
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static Bitmap getDefaultArtist(Context context) {
        if (defaultArtist == null) {
            defaultArtist = TintUtils.vectorToBitmap(context, R.drawable.default_artist);
        }
        return defaultArtist;
    }

    /**
     * The round portrait and the square one, both MINI_SIZE at most; both null for no bitmap.
     */
    public static ArtistBitmap createMiniArtist(Bitmap bitmap) {
        ArtistBitmap artistBitmap = new ArtistBitmap();
        if (bitmap != null) {
            artistBitmap.squareArtist = cropSquare(bitmap, MINI_SIZE);
            artistBitmap.circleArtist = toCircle(artistBitmap.squareArtist);
        }
        return artistBitmap;
    }

    /**
     * The album cover as a square of MINI_SIZE at most, or null for no cover.
     */
    public static Bitmap createMiniAlbum(Context context, Bitmap album) {
        return album == null ? null : cropSquare(album, MINI_SIZE);
    }

    /**
     * The portrait cut to the screen's shape at screen width, for the MIUI lock screen.
     */
    public static Bitmap createMiuiLockScreenArtist(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        DisplayMetrics dm = Resources.getSystem().getDisplayMetrics();
        int width = Math.min(dm.widthPixels, dm.heightPixels);
        int height = Math.max(dm.widthPixels, dm.heightPixels);
        return cropToRatio(bitmap, width, height);
    }

    /**
     * The screen background made from an image: cut to the screen's shape, reduced and blurred by
     * the "background_blur" setting (0 to 25, default 15).
     */
    public static Bitmap adjust(Context context, Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        int screenWidth = Math.max(1, Math.min(dm.widthPixels, dm.heightPixels));
        int screenHeight = Math.max(1, Math.max(dm.widthPixels, dm.heightPixels));
        int width = Math.min(BACKGROUND_WIDTH, screenWidth);
        int height = Math.max(1, width * screenHeight / screenWidth);
        return adjustBlur(context, cropToRatio(bitmap, width, height));
    }

    /**
     * The image blurred by the "background_blur" setting; radius 0 gives an unchanged copy.
     */
    public static Bitmap adjustBlur(Context context, Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        int radius = SettingPreferences.getInt(context, "background_blur", 15);
        return blur(bitmap, radius);
    }

    /**
     * What screens show behind their content: the playing artist's background when the portrait
     * or album background is on and one is loaded, else the skin.
     */
    public static Bitmap getBackgroundImage(Context context) {
        ArtistInfo artistInfo = ArtistCache.getCache().get();
        if (artistInfo != null && artistInfo.bigImage != null
                && (SettingPreferences.isShowPortrait(context) || SettingPreferences.isShowAlbumBg(context))) {
            return artistInfo.bigImage;
        }
        return getSkinImage(context);
    }

    /**
     * The chosen skin: a skin name with a dot is an image in the skin folder or the assets'
     * "skin" folder; any other name is a plain theme colour.
     */
    public static synchronized Bitmap getSkinImage(Context context) {
        String name = SettingPreferences.getSkinCheckedName(context);
        if (skinImage != null && name.equals(skinImageName)) {
            return skinImage;
        }
        Bitmap image = null;
        if (name.contains(".")) {
            File file = new File(FileUtil.getPath(context, "skin"), name);
            if (file.isFile()) {
                image = BitmapFactory.decodeFile(file.getPath());
            } else {
                try (InputStream in = context.getAssets().open("skin/" + name)) {
                    image = BitmapFactory.decodeStream(in);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        if (image == null) {
            image = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
            image.eraseColor(SettingPreferences.getThemeColor(context));
        }
        skinImage = image;
        skinImageName = name;
        return image;
    }

    /**
     * Tells every screen to apply its theme and background again; skinChanged also drops the
     * skin image read before.
     */
    public static void backgroundImageChanged(Context context, boolean skinChanged) {
        if (skinChanged) {
            synchronized (ArtistHelper.class) {
                skinImage = null;
                skinImageName = null;
            }
        }
        context.sendBroadcast(new Intent("com.cytevia.greenmusic.THEME_CHANGE"));
    }

    /**
     * The bitmap as Base64 PNG text, or null for no bitmap.
     */
    public static String bitmapToBase64(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }

    /**
     * The centre square of the bitmap, scaled down to size when larger.
     */
    public static Bitmap cropSquare(Bitmap bitmap, int size) {
        int edge = Math.min(bitmap.getWidth(), bitmap.getHeight());
        int target = Math.min(edge, size);
        return cropToRatio(bitmap, target, target);
    }

    /**
     * The largest centre part of the bitmap with the shape width:height, scaled to that size.
     */
    public static Bitmap cropToRatio(Bitmap bitmap, int width, int height) {
        int srcWidth = bitmap.getWidth();
        int srcHeight = bitmap.getHeight();
        int cropWidth = srcWidth;
        int cropHeight = (int) ((long) srcWidth * height / width);
        if (cropHeight > srcHeight) {
            cropHeight = srcHeight;
            cropWidth = (int) ((long) srcHeight * width / height);
        }
        cropWidth = Math.max(1, cropWidth);
        cropHeight = Math.max(1, cropHeight);
        Bitmap cropped = Bitmap.createBitmap(bitmap, (srcWidth - cropWidth) / 2, (srcHeight - cropHeight) / 2,
                cropWidth, cropHeight);
        return Bitmap.createScaledBitmap(cropped, width, height, true);
    }

    public static Bitmap toCircle(Bitmap square) {
        int size = Math.min(square.getWidth(), square.getHeight());
        Bitmap circle = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(square, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        new Canvas(circle).drawCircle(size / 2f, size / 2f, size / 2f, paint);
        return circle;
    }

    /**
     * Three passes of a box blur over rows and columns, close to a Gaussian of that radius.
     */
    public static Bitmap blur(Bitmap bitmap, int radius) {
        Bitmap result = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        if (radius <= 0) {
            return result;
        }
        int width = result.getWidth();
        int height = result.getHeight();
        int[] pixels = new int[width * height];
        int[] buffer = new int[width * height];
        result.getPixels(pixels, 0, width, 0, 0, width, height);
        int r = Math.max(1, radius / 3);
        for (int pass = 0; pass < 3; pass++) {
            boxBlur(pixels, buffer, width, height, r, true);
            boxBlur(buffer, pixels, width, height, r, false);
        }
        result.setPixels(pixels, 0, width, 0, 0, width, height);
        return result;
    }

    /**
     * One box blur pass from src into dst, along rows (horizontal) or columns.
     */
    public static void boxBlur(int[] src, int[] dst, int width, int height, int radius, boolean horizontal) {
        int lines = horizontal ? height : width;
        int length = horizontal ? width : height;
        int window = radius * 2 + 1;
        for (int line = 0; line < lines; line++) {
            int a = 0, red = 0, green = 0, blue = 0;
            for (int i = -radius; i <= radius; i++) {
                int c = src[index(line, Math.max(0, Math.min(length - 1, i)), width, horizontal)];
                a += c >>> 24;
                red += (c >> 16) & 0xFF;
                green += (c >> 8) & 0xFF;
                blue += c & 0xFF;
            }
            for (int i = 0; i < length; i++) {
                dst[index(line, i, width, horizontal)] = ((a / window) << 24) | ((red / window) << 16)
                        | ((green / window) << 8) | (blue / window);
                int out = src[index(line, Math.max(0, i - radius), width, horizontal)];
                int in = src[index(line, Math.min(length - 1, i + radius + 1), width, horizontal)];
                a += (in >>> 24) - (out >>> 24);
                red += ((in >> 16) & 0xFF) - ((out >> 16) & 0xFF);
                green += ((in >> 8) & 0xFF) - ((out >> 8) & 0xFF);
                blue += (in & 0xFF) - (out & 0xFF);
            }
        }
    }

    public static int index(int line, int i, int width, boolean horizontal) {
        return horizontal ? line * width + i : i * width + line;
    }
}
