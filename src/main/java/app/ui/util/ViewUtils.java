package app.ui.util;

import com.cytevia.music.R;

import overlay.OverlayHolder;
import sorting.LyricTimeComparator;
import app.model.Sentence;
import loading.LoadTask;
import cache.LayoutTransitionCache;
import transition.OverlayHolderView;
import transition.PathPropertyValues;
import transition.TransitionAnimators;
import charsets.TextCharsets;
import tags.Id3Frame;
import frames.FrameBody;

import android.animation.LayoutTransition;
import android.animation.ObjectAnimator;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.os.Build;
import android.support.v4.media.session.y_2;
import android.text.TextUtils;
import android.util.Log;
import android.util.Property;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.Closeable;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class ViewUtils {
    public static boolean isLayoutSuppressedSupported = true;

    public abstract int[] getRanges();

    public abstract int getCount();

    public abstract void onReset();

    public abstract String getName();

    public abstract int[] getValues();

    /**
     * Splits every sentence wider than maxWidth in place. Each lyric must be non-null. A negative
     * width, null list or null paint is ignored.
     */
    public static void wrapLyricLines(ArrayList<Sentence> sentenceList, int maxWidth, Paint paint) {
        if (sentenceList == null || paint == null || maxWidth < 0)
            return;

        Rect rect = new Rect();
        for (int i = 0; i < sentenceList.size(); i++) {
            String lyric = sentenceList.get(i).lyric;
            paint.getTextBounds(lyric, 0, lyric.length(), rect);
            if (rect.width() <= maxWidth)
                continue;

            int middle = lyric.length() >>> 1;
            // Scans from the middle toward the start for a space, comma or period at index 4 or
            // more; with none found, or a middle below 4, the split falls at the middle. Lines of
            // one char are never split.
            for (int p = middle; p > 0; p--) {
                char c = lyric.charAt(p);
                if (c != ' ' && c != ',' && c != '.' && p >= 4)
                    continue;
                // Split at the separator, or in the middle when none was found far enough in
                int splitPos = middle;
                if (p >= 4)
                    splitPos = p;

                Sentence sentence = sentenceList.get(i);
                String s = sentence.lyric;
                int t1 = sentence.startTime;
                // Duration is shared by character position, e.g. a split at 10 of 40 chars with
                // duration 4000 gives 1000 and 3000, and the second half starts 1000 after the
                // first.
                int d1 = (int) (splitPos * 1.f / s.length() * sentence.duration);

                String lyric1 = s.substring(0, splitPos).trim();
                String lyric2 = s.substring(splitPos).trim();

                Sentence sentence1 = new Sentence();
                sentence1.startTime = t1;
                sentence1.lyric = lyric1;
                sentence1.duration = d1;

                Sentence sentence2 = new Sentence();
                sentence2.startTime = sentence1.startTime + sentence1.duration;
                sentence2.lyric = lyric2;
                sentence2.duration = sentence.duration - sentence1.duration;

                sentenceList.remove(i);
                sentenceList.add(i, sentence1);
                sentenceList.add(i + 1, sentence2);
                sentence1.toString();
                sentence2.toString();

                // Step back so the first half is measured again and split further if still too
                // wide; the second half is checked on the next pass.
                i--;
                break;
            }
        }
    }

    public static ObjectAnimator createPathAnimator(Object object, Property<?, Float> property, Path path) {
        if (Build.VERSION.SDK_INT >= 21)
            return y_2.e(object, property, path);

        PathPropertyValues propertyValues = new PathPropertyValues(property, path);
        return ObjectAnimator.ofFloat(object, propertyValues, new float[] {0, 1});
    }

    /**
     * Parses lyric time in format "00:38.46" or "00:04:38"
     * to a value in milliseconds
     */
    public static int parseLrcTime(String time) {
        try {
            String[] s = time.split(":");
            int ms = 0, s1, s2 = 0;

            if (s.length == 2) {
                ms = Integer.parseInt(s[0]);
                String[] s1s = s[1].split("\\.");
                s1 = Integer.parseInt(s1s[0]);
                if (s1s.length == 2)
                    s2 = Integer.parseInt(s1s[1]);
            }
            else if (s.length == 3) {
                ms = Integer.parseInt(s[0]);
                s1 = Integer.parseInt(s[1]);
                s2 = Integer.parseInt(s[2]);
            }
            else
                return -1;

            // Fraction digits are added as a plain millisecond count: "01:02.500" gives 62500,
            // "01:02.5" gives 62005, and "00:04:38" gives 4038.
            return ms * 60000 + s1 * 1000 + s2;
        } catch (Exception e) {
            e.getMessage();
            return -1;
        }
    }

    public static void traverseParents(EditorInfo outAttrs, InputConnection ic, TextView textView) {
        if (ic == null || outAttrs.hintText != null)
            return;

        ViewParent parent = textView.getParent();
        while (parent instanceof View)
            parent = parent.getParent();
    }

    public static ArrayList<Sentence> parseLyrics(String lyrics) {
        if (TextUtils.isEmpty(lyrics))
            return null;

        InputStream is = new ByteArrayInputStream(lyrics.getBytes());
        ArrayList<Sentence> sentenceList = new ArrayList<>();
        try {
            Pattern p = Pattern.compile("\\[([0-9:\\.]+)\\]");
            BufferedReader reader = new BufferedReader(new InputStreamReader(is, "utf-8"));
            String lyricLine;
            while ((lyricLine = reader.readLine()) != null) {
                Matcher m = p.matcher(lyricLine);

                // A line with several timestamps yields one sentence per stamp, all sharing the
                // text after the last ']'; stamps that fail to parse are skipped.
                while (m.find()) {
                    String lyric = "";
                    Sentence sentence = new Sentence();
                    String startTime = m.group();
                    int t = ViewUtils.parseLrcTime(startTime.substring(1, startTime.length() - 1));
                    if (t == -1)
                        continue;

                    if (!lyricLine.endsWith("]"))
                        lyric = lyricLine.substring(lyricLine.lastIndexOf("]") + 1);

                    sentence.startTime = t;
                    // An empty text becomes a single space. Inline <mm:ss.xx> word stamps are
                    // stripped.
                    if (lyric.isEmpty())
                        sentence.lyric = " ";
                    else
                        sentence.lyric = lyric.trim().replaceAll("<[0-9:.]+>", "").replace("　", "").replace("  ", " ");
                    sentenceList.add(sentence);
                }
            }
            reader.close();

            // Fewer than five timed sentences counts as no lyrics.
            if (sentenceList.size() < 5)
                return null;

            Collections.sort(sentenceList, new LyricTimeComparator(5));

            // Each duration runs to the next start; the last sentence keeps its default duration.
            for (int i = 0; i < sentenceList.size() - 1; i++)
                sentenceList.get(i).duration = sentenceList.get(i + 1).startTime - sentenceList.get(i).startTime;

            // The first entry is dropped when its lower-cased text contains any listed marker.
            String lyric = sentenceList.get(0).lyric.toLowerCase();
            if (!TextUtils.isEmpty(lyric) && (lyric.contains("酷狗") || lyric.contains("yy") || lyric.contains("qq")))
                sentenceList.remove(0);
        }
        catch (Exception e) { e.printStackTrace(); }

        return sentenceList;

    }

    public static boolean isPartiallyFilled(LoadTask task, int dp, int dp2) {
        // Integer percent with dp2 as the whole: 30 of 40 gives 75, so false. A dp2 of zero
        // throws.
        return task != null && (task.isRunning() || task.isPending()) && 100 * dp / dp2 < 75;
    }

    public static void setLayoutSuppressed(ViewGroup mContentLayout, boolean suppress) {
        if (Build.VERSION.SDK_INT >= 29) {
            mContentLayout.suppressLayout(suppress);
        } else if (Build.VERSION.SDK_INT >= 18) {
            if (isLayoutSuppressedSupported) {
                try {
                    mContentLayout.suppressLayout(suppress);
                } catch (NoSuchMethodError e) {
                    // The flag is static, so after one NoSuchMethodError the call is never tried
                    // again for any view in the process.
                    isLayoutSuppressedSupported = false;
                }
            }
        } else {
            // Below API 18 layout is "suppressed" by swapping in one shared LayoutTransition whose
            // five animators are all null. The view's own transition is kept under the R.id.app
            // tag and put back on unsuppress.
            if (LayoutTransitionCache.animators == null) {
                LayoutTransitionCache.animators = new TransitionAnimators();
                LayoutTransitionCache.animators.setAnimator(LayoutTransition.APPEARING, null);
                LayoutTransitionCache.animators.setAnimator(LayoutTransition.CHANGE_APPEARING, null);
                LayoutTransitionCache.animators.setAnimator(LayoutTransition.DISAPPEARING, null);
                LayoutTransitionCache.animators.setAnimator(LayoutTransition.CHANGE_DISAPPEARING, null);
                LayoutTransitionCache.animators.setAnimator(LayoutTransition.CHANGING, null);
            }

            if (suppress) {
                LayoutTransition bkp = mContentLayout.getLayoutTransition();
                if (bkp != null) {
                    if (bkp.isRunning()) {
                        // The reflective lookup runs once per process; the looked-up flag is set
                        // even when it fails, so a missing method is not searched again.
                        if (!LayoutTransitionCache.cancelMethodLookedUp) {
                            try {
                                LayoutTransitionCache.cancelMethod = LayoutTransition.class.getDeclaredMethod("cancel");
                                LayoutTransitionCache.cancelMethod.setAccessible(true);
                            } catch (NoSuchMethodException e) {
                                Log.i("ViewGroupUtilsApi14", "Failed to access cancel method by reflection");
                            }
                            LayoutTransitionCache.cancelMethodLookedUp = true;
                        }
                        if (LayoutTransitionCache.cancelMethod != null) {
                            try {
                                LayoutTransitionCache.cancelMethod.invoke(bkp);
                            } catch (IllegalAccessException e) {
                                Log.i("ViewGroupUtilsApi14", "Failed to access cancel method by reflection");
                            } catch (InvocationTargetException e) {
                                Log.i("ViewGroupUtilsApi14", "Failed to invoke cancel method by reflection");
                            }
                        }
                    }
                    // The shared empty transition is never stashed as the backup; restoring it
                    // later would leave animations off after unsuppressing.
                    if (bkp != LayoutTransitionCache.animators)
                        mContentLayout.setTag(R.id.app, bkp);
                }
                mContentLayout.setLayoutTransition(LayoutTransitionCache.animators);
            } else {
                mContentLayout.setLayoutTransition(null);
                // Clearing the transition first and then the hidden suppressed flag lets the
                // requestLayout below run a pass that was held back.
                if (!LayoutTransitionCache.suppressedFieldLookedUp) {
                    try {
                        LayoutTransitionCache.suppressedField = ViewGroup.class.getDeclaredField("mLayoutSuppressed");
                        LayoutTransitionCache.suppressedField.setAccessible(true);
                    } catch (NoSuchFieldException e) {
                        Log.i("ViewGroupUtilsApi14", "Failed to access mLayoutSuppressed field by reflection");
                    }
                    LayoutTransitionCache.suppressedFieldLookedUp = true;
                }
                boolean layoutSuppressed = false;
                if (LayoutTransitionCache.suppressedField != null) {
                    try {
                        layoutSuppressed = LayoutTransitionCache.suppressedField.getBoolean(mContentLayout);
                        if (layoutSuppressed)
                            LayoutTransitionCache.suppressedField.setBoolean(mContentLayout, false);
                    } catch (IllegalAccessException e) {
                        Log.i("ViewGroupUtilsApi14", "Failed to get mLayoutSuppressed field by reflection");
                    }
                }
                if (layoutSuppressed)
                    mContentLayout.requestLayout();
                LayoutTransition bkp = (LayoutTransition) mContentLayout.getTag(R.id.app);
                if (bkp != null) {
                    mContentLayout.setTag(R.id.app, null);
                    mContentLayout.setLayoutTransition(bkp);
                }
            }
        }
    }

    /**
     * Reads a 4-byte syncsafe integer (7 significant bits per byte).
     */
    public static int readSyncSafeInt(ByteBuffer buf) {
        byte[] bytes = new byte[4];
        buf.get(bytes, 0, 4);
        // Each byte adds 7 bits, e.g. 00 00 02 01 reads as 2*128 + 1 = 257.
        return ((bytes[0] & 0xFF) << 21) + ((bytes[1] & 0xFF) << 14)
                + ((bytes[2] & 0xFF) << 7) + (bytes[3] & 0xFF);
    }

    /**
     * Encodes a value as a 4-byte syncsafe integer (7 significant bits per byte).
     */
    public static byte[] encodeSyncSafeInt(int value) {
        // Only the low 28 bits are kept; larger values lose their high bits.
        return new byte[] {
                (byte) ((value & 0xFE00000) >> 21),
                (byte) ((value & 0x1FC000) >> 14),
                (byte) ((value & 0x3F80) >> 7),
                (byte) (value & 0x7F)
        };
    }

    public static FrameBody decodeFrame(Id3Frame frame) {
        FrameBody framebody = new FrameBody();

        if (frame.id.equals("-->")) {
            frame.id.equals("-->");
            if (frame.id.equals("-->")) {
                byte[] data = frame.data;
                String text = new String(data, 0, data.length, TextCharsets.textCharset);
            }
        } else {
            framebody.data = frame.data;
        }

        return framebody;
    }

    /**
     * Null is ignored and any exception from close is dropped.
     */
    public static void closeQuietly(final Closeable en) {
        if (en != null) {
            try {
                en.close();
            } catch (final Exception ign) {
            }
        }
    }

    public void reset() {}
    public abstract void release();
    public boolean isSupported() {
        return false;
    }

    public static OverlayHolder getOverlayHolder(FrameLayout panel) {
        ViewGroup view = panel;
        ViewGroup root;
        OverlayHolder overlayHolder = null;

        // From API 18 a new holder wraps the panel. Earlier ones climb to the content view and
        // reuse a holder already attached there, or return null when no content view is found.
        if (Build.VERSION.SDK_INT >= 18) {
            overlayHolder = new OverlayHolder(panel);
        } else {
            do {
                if (view == null) {
                    root = null;
                    break;
                }

                if (view.getId() == android.R.id.content) {
                    root = view;
                    break;
                }

                if (view.getParent() instanceof ViewGroup)
                    view = (ViewGroup) view.getParent();

            } while (true);

            if (root != null) {
                int childCount = root.getChildCount();
                for (int i = 0; i < childCount; i++) {
                    View child = root.getChildAt(i);
                    if (child instanceof OverlayHolderView) {
                        return ((OverlayHolderView) child).overlayHolder;
                    }
                }

                overlayHolder = new OverlayHolder(root.getContext(), root, panel);
            }
        }

        return overlayHolder;
    }

}
