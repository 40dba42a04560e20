package androidx.emoji2.text;

import android.content.Context;

import app.lyrics.LyricsLoader;
import app.model.Music;

/**
 * The app's own background runnable that the shrinker moved into this package. Kind 3 runs a
 * LyricsLoader's lookup for one song (MediaPlayerController starts it on a new thread).
 */
public final class l_2 implements Runnable {
    public final Object a;
    public final Object b;
    public final Object c;
    public final int kind;

    public l_2(Object a, Object b, Object c, int kind) {
        this.a = a;
        this.b = b;
        this.c = c;
        this.kind = kind;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 3:
                ((LyricsLoader) a).load((Context) c, (Music) b);
                break;
        }
    }
}
