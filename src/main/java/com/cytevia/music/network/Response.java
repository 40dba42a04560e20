/*
 * Defines the callback contract. onParse runs on the worker thread and the other three methods run
 * on the main thread.
 */
package com.cytevia.music.network;

public class Response {
    @SuppressWarnings("unused")
    public Object result;

    public Response(Object result) {
        this.result = result;
    }

    public interface Callback {
        Object onParse(NetworkResponse response);
        void onProgress(int progress, int total);
        void onSuccess(Object response);
        void onFailure(Exception exception);
    }
}
