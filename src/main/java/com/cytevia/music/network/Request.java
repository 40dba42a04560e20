package com.cytevia.music.network;

/**
 * @see #performRequest(String, Response.Callback)
 */

public class Request {

    public RequestDispatcher requestDispatcher;

    public Request() {
        requestDispatcher = new RequestDispatcher();
    }

    /**
     * 发起请求，结果回调在Callback中执行
     * @param url 请求的地址
     * @param callback 请求结果回调
     * @see Response.Callback
     */
    public void performRequest(String url, Response.Callback callback) {
        // The dispatcher is a Thread, which starts only once, so each Request performs one
        // request.
        requestDispatcher.start(url, callback);
    }

    /**
     * 取消请求
     */
    public void cancelRequest() {
        if (requestDispatcher != null) {
            requestDispatcher.cancel();
        }
    }

}
