/*
 * Wraps one RequestDispatcher. A Thread starts only once, so each Request can perform only one
 * request.
 */
package com.cytevia.greenmusic.network;

public class Request {

    public RequestDispatcher requestDispatcher;

    public Request(){
        requestDispatcher = new RequestDispatcher();
    }

    public void performRequest(String url,Response.Callback callback){
        requestDispatcher.start(url,callback);
    }

    public void cancelRequest(){
        if (requestDispatcher != null){
            requestDispatcher.cancel();
        }
    }
}
