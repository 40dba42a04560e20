/*
 * Holds a request result and declares the callbacks that RequestDispatcher drives.
 */
package com.cytevia.greenmusic.network;

public class Response {

    //请求的结果
    public Object result;

    public Response(Object result){
        this.result = result;
    }


    /**
     * onParse runs on the worker thread; the other three run on the main thread.
     */
    public interface Callback{
        Object onParse(NetworkResponse response);

        void onSuccess(Object result);

        void onFailure(Exception e);

        void onProgress(int progress,int total);
    }
}
