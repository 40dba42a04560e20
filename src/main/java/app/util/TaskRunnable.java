/*
 * The constructor parses the HTTP body at once when there is one: the loader's TagContainer
 * creates a reader over the response and builds an instance from its value, which is stored in
 * result. run then passes that result to the loader's callback if the status is 200 and parsing
 * produced an object; otherwise it passes null. The field names are crossed: target holds the
 * UpdateTask and task holds the HttpResponse.
 */
package app.util;

import android.content.Context;

import network.HttpResponse;
import response.ResponseCallback;
import app.tags.TagContainer;
import tasks.UpdateTask;
import loader.LyricsLoader;

// Delivers a parsed update-check response (kind 2) on the main thread
public final class TaskRunnable implements Runnable {
    public final int kind;
    public Object result;
    public final Object task;
    public final Object target;

    public TaskRunnable(UpdateTask task, HttpResponse target) {
        this.kind = 2;
        this.target = task;
        this.task = target;
        // With no body, result stays null, so run passes null even when the status is 200.
        if ((byte[]) target.body != null) {
            LyricsLoader loader = task.loader;
            TagContainer container = (TagContainer) loader.tags;
            Object item = container.createReader(target).value;
            if (item != null) {
                item.toString();
            }
            this.result = container.createInstance((Context) loader.context, item);
        }
    }

    @Override
    public final void run() {
        HttpResponse result = (HttpResponse) this.task;
        UpdateTask update = (UpdateTask) this.target;
        // Both a 200 status and a parsed result are needed; either one missing leads to the null
        // delivery below.
        if (result.statusCode == 200 && this.result != null) {
            ((ResponseCallback) update.loader.callback).deliver(this.result);
            return;
        }
        Exception error = (Exception) result.error;
        if (error != null) {
            error.getMessage();
        }
        ((ResponseCallback) update.loader.callback).deliver(null);
    }
}
