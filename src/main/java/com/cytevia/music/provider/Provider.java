/*
 * Base for one-shot network fetches. request sends a URL through the Request created in the
 * constructor. parseNetworkResponse turns the response into a raw value, asyncParse turns that
 * into the final result, and the Callback receives it. Failures reach the callback as null, which
 * callers cannot tell apart from a parse that returned null.
 */
package com.cytevia.music.provider;

import android.content.Context;

import com.cytevia.music.network.NetworkResponse;
import com.cytevia.music.network.Request;
import com.cytevia.music.network.Response;
import com.cytevia.music.util.MLog;

public abstract class Provider {
    public Request request;

    public Provider() {
        request = new Request();
    }

    public abstract Response parseNetworkResponse(NetworkResponse networkResponse);

    public abstract Object asyncParse(Context context, Object rawResult);

    public final void request(final Context context, final Callback callback, String url) {
        MLog.d("request url = " + url);
        request.performRequest(url, new Response.Callback() {
            @Override
            public void onProgress(int progress, int max) {

            }

            @Override
            public Object onParse(NetworkResponse networkResponse) {
                // Both conversion steps run inside onParse, so subclass parsing happens wherever
                // Request invokes onParse, before onSuccess delivers the result.
                Object temp = Provider.this.parseNetworkResponse(networkResponse).result;
                MLog.d("request rawResult = " + temp);
                return Provider.this.asyncParse(context,temp);
            }

            @Override
            public void onSuccess(Object result) {
                callback.onResult(result);
            }

            @Override
            public void onFailure(Exception exception) {
                if (exception != null) {
                    MLog.d("request exception = " + exception.getMessage());
                } else {
                    MLog.d("request exception unknown error without details");
                }
                callback.onResult(null);
            }
        });
    }

    /**
     * Cancels the underlying request; the callback passed to request is not cleared here.
     */
    public void removeCallback() {
        if (request != null) {
            request.cancelRequest();
        }
    }

    public interface Callback {
        void onResult(Object result);
    }
}
