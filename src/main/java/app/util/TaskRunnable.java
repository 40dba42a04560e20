package app.util;

import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Handler;
import android.view.View;

import bitmap.BitmapPair;
import app.compat.ExecuteTask;
import network.HttpResponse;
import response.ResponseCallback;
import app.tags.TagContainer;
import tasks.UpdateTask;
import view.LyricsLoader;
import view.ViewHelper;
import view.ViewTransition;

// kind 0 runs a callable and posts its result, kind 1 applies a bitmap pair and starts an animator, kind 2 delivers a parsed response
public final class TaskRunnable implements Runnable {
    public final int kind;
    public Object result;
    public final Object task;
    public final Object target;

    /**
     * kind 0: task is the callable, result the callback and target the handler that receives the
     * outcome.
     */
    public TaskRunnable(Handler task, ResultCallable result, FontLoadCallback callback) {
        this.kind = 0;
        this.task = result;
        this.result = callback;
        this.target = task;
    }

    public TaskRunnable(View task, ViewTransition result, BitmapPair target, ValueAnimator animator) {
        this.kind = 1;
        this.task = task;
        this.result = target;
        this.target = animator;
    }

    /**
     * The body is parsed here on the constructing thread. If the body is null, result stays null
     * and run delivers null.
     */
    public TaskRunnable(UpdateTask task, HttpResponse target) {
        this.kind = 2;
        this.target = task;
        this.task = target;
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
        if (this.kind != 0) {
            // The bitmap pair is applied to the view before the animator starts.
            if (this.kind == 1) {
                BitmapPair c2 = (BitmapPair) this.result;
                View parameters = (View) this.task;
                ViewHelper.apply(parameters, c2);
                ((ValueAnimator) this.target).start();
                return;
            }
            HttpResponse result = (HttpResponse) this.task;
            UpdateTask update = (UpdateTask) this.target;
            // Only a 200 response with a parsed result is delivered. Every other case delivers
            // null to the same callback.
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
        else {
            Object obj;
            try {
                obj = ((ResultCallable) this.task).call();
            } catch (Exception e) {
                obj = null;
            }
            ((Handler) this.target).post(new ExecuteTask((FontLoadCallback) this.result, 4, obj));
        }
    }
}
