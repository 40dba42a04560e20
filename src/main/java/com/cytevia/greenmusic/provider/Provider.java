/*
 * Runs a small request pipeline. request sends a URL through this instance's Request,
 * parseNetworkResponse converts the response bytes, asyncParse turns the converted value into the
 * final object, and the outcome reaches the Callback. Subclasses split this work into a
 * byte-conversion layer and a parsing layer. removeCallback cancels the owned Request.
 */
package com.cytevia.greenmusic.provider;

import android.content.Context;

import com.cytevia.greenmusic.network.NetworkResponse;
import com.cytevia.greenmusic.network.Request;
import com.cytevia.greenmusic.network.Response;
import com.cytevia.greenmusic.util.MLog;

/**
 * 网络请求与异步数据转换框架
 */

public abstract class Provider {
    public Request request = new Request();

    /**
     * @return result is ArtistInfo, VersionInfo, String, List<OnlineLyric>
     */
    public abstract Object asyncParse(Context context, Object data);

    /**
     * 操作request数据
     *
     * @param response response
     * @return data is Bitmap, String
     */
    public abstract Response parseNetworkResponse(NetworkResponse response);

    public final void request(final Context context, final Callback callback, String url) {
        MLog.d("request url = " + url);

        request.performRequest(url, new Response.Callback() {
            @Override
            public Object onParse(NetworkResponse response) {
                // The converted value goes straight into the subclass parser, so
                // parseNetworkResponse and asyncParse must agree on its type.
                Object result = parseNetworkResponse(response).result;
                MLog.d("request rawResult = " + result);
                return asyncParse(context, result);
            }

            @Override
            public void onSuccess(Object result) {
                callback.onResult(result);
            }

            @Override
            public void onProgress(int total, int progress) {

            }

            @Override
            public void onFailure(Exception e) {
                if (e != null) {
                    MLog.d("request exception = " + e.getMessage());
                } else {
                    MLog.d("request exception unknown error without details");
                }
                // A failure is reported as a null result, the same as a parser that returns null,
                // so callers cannot tell the two apart.
                callback.onResult(null);
            }
        });
    }

    public void removeCallback() {
        if (request != null) {
            request.cancelRequest();
        }
    }

    public interface Callback {

        /**
         * 数据返回
         *
         * @param result 数据对象
         */
        void onResult(Object result);
    }
}
