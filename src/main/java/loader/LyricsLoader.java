package loader;

import android.content.Context;

import app.tags.TagContainer;
import response.ResponseCallback;

/**
 * One update-check request in flight: the request that parses the reply, the context it needs and
 * the callback that gets the result.
 */
public final class LyricsLoader {
    public final TagContainer tags;
    public final Context context;
    public final ResponseCallback callback;
    public final int kind;

    public LyricsLoader(TagContainer tags, Context context, ResponseCallback callback, int kind) {
        this.tags = tags;
        this.context = context;
        this.callback = callback;
        this.kind = kind;
    }
}
