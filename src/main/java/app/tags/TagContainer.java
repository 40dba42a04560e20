package app.tags;

import loader.LyricsLoader;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.LinkedHashMap;

import app.ui.CallbackDispatcher;
import reader.ContentReader;
import strategy.ReaderStrategy;
import response.ResponseCallback;
import tasks.UpdateTask;

/**
 * The type chosen at construction fixes what store is. Type 1 holds a CallbackDispatcher, used
 * only by startAsync (a subclass reads the reply and turns it into the result). Any other type
 * holds an empty LinkedHashMap.
 */
public abstract class TagContainer {
    public final int type;
    public final Object store;

    public TagContainer(int kind) {
        this.type = kind;
        switch (kind) {
            case 1:
                this.store = new CallbackDispatcher(11);
                return;
            default:
                this.store = new LinkedHashMap();
                return;
        }
    }

    public abstract Object createInstance(Context context, Object charSequence);

    public abstract ContentReader createReader(ReaderStrategy iFileTypeReaderStrategy);

    /**
     * Path, callback and a handler bound to the main looper are set on the task before start().
     */
    public void startAsync(Context context, ResponseCallback callback, String path) {
        LyricsLoader loader = new LyricsLoader(this, context, callback, 15);
        UpdateTask updateTask = (UpdateTask) ((CallbackDispatcher) this.store).payload;
        updateTask.path = path;
        updateTask.loader = loader;
        updateTask.handler = new Handler(Looper.getMainLooper());
        updateTask.start();
    }

}
