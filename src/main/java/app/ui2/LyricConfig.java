/*
 * Builds the lyric display style from preferences into one shared static LyricStyle, which each
 * call refills and returns rather than replacing.
 */
package app.ui2;

import android.content.Context;
import android.graphics.Color;

import app.model.LyricStyle;

public abstract class LyricConfig {
    public static LyricStyle lyricStyle;
    public static LyricStyle lyricStyleBackup;
    public static final int maxFontSize = AppUtils.isAndroidWindowsSubsystem() ? 50 : 15;

    public static LyricStyle loadLyricStyle(Context context) {
        if (lyricStyle == null) lyricStyle = new LyricStyle();
        lyricStyle.color = AppUtils.getPreferences(context).getInt("high_line_color", Color.YELLOW);
        // the next line colour is read but not applied to the style
        AppUtils.getPreferences(context).getInt("next_line_color", Color.WHITE);
        int fontSize = context.getSharedPreferences("setting", 0).getInt("lyric_font_size", 0);
        // Sizes above 15 are clamped and written back, so a stored 20 becomes 15, giving textSize
        // 33 and lineHeight 62; the default 0 gives 18 and 32.
        if (fontSize > 15) {
            AppUtils.putInt(15, context, "lyric_font_size");
            fontSize = 15;
        }
        int lineSize = 18 + fontSize;
        lyricStyle.textSize = lineSize;
        lyricStyle.lineHeight = fontSize * 2 + 32;
        return lyricStyle;
    }
}
