/*
 * Works out where an artist's portrait image can be found. It records a local cached file, checked
 * once when the object is built, and a remote CDN URL built from the same portrait name. The
 * Bitmap fields are not set here. getDisplayPortrait prefers the custom bitmap over the default
 * one.
 */
package app.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;

import java.io.File;
import java.util.Locale;

import text.StringConcat;
import app.ui2.AppUtils;
import app.ui2.FileUtils;

public final class ArtistPortrait {
    public String singer;
    public final String localPortraitPath;
    public final String remotePortraitUrl;
    public Bitmap defaultPortrait;
    public Bitmap customPortrait;
    public Bitmap blurredPortrait;
    public Bitmap portrait;

    public ArtistPortrait(Context context, String singer) {
        this.singer = singer;
        // A null or empty singer is stored as "", but normalization below still receives the
        // argument as passed.
        if (TextUtils.isEmpty(singer)) {
            this.singer = "";
        }
        String singer1 = AppUtils.normalizeSinger(singer);
        String remoteUrl = null;
        String localPath;
        if (!TextUtils.isEmpty(singer1)) {
            String portraitName = AppUtils.toPortraitName(singer1);
            // The file sits in a folder of the same name under the "portrail" cache path, giving
            // <cache>/<name>/<name>.
            File localPortraitFile = new File(FileUtils.getCacheFilePath(context, "portrail") + File.separator + portraitName, portraitName);
            // Existence is checked only at construction, so a file cached later is not picked up.
            // Otherwise the path stays null.
            localPath = localPortraitFile.exists() ? localPortraitFile.getPath() : null;
        } else {
            localPath = null;
        }
        this.localPortraitPath = localPath;
        if (!TextUtils.isEmpty(singer1)) {
            // The name is URL-encoded so it fits in a URL path segment; for example, "A B" becomes
            // "A%20B".
            String encodedName = Uri.encode(AppUtils.toPortraitName(singer1));
            Locale.getDefault();
            remoteUrl = StringConcat.concat(
                    "https://cdn.example/portrail/",
                    encodedName,
                    "/1.jpg");
        }
        this.remotePortraitUrl = remoteUrl;
    }

    public final Bitmap getDisplayPortrait() {
        // The custom portrait wins whenever it is set. The result is null if neither bitmap is
        // set.
        Bitmap portrait = this.customPortrait;
        return portrait == null ? this.defaultPortrait : portrait;
    }
}
