/*
 * Runs one HTTP request on its own thread and hands the outcome back on the main thread. start
 * stores the url and callback, then starts the thread. run sends the headers, reads the body in
 * chunks and posts progress. It then wraps the status code, body or error in a NetworkResponse.
 * The volatile cancel flag, shared by both threads, stops any further delivery.
 */
package com.cytevia.greenmusic.network;

import android.os.Handler;
import android.os.Looper;
import android.os.Process;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * 请求任务分发器
 *
 */
public class RequestDispatcher extends Thread{

    public String url;
    public Handler uiThreadHandler;

    /**
     * Extra headers, read as String pairs and cleared once they are applied in run.
     */
    public HashMap requestProperties;
    public Response.Callback callback;

    public volatile boolean cancel;

    public RequestDispatcher(){
        requestProperties = new HashMap();
    }

    /**
     * Overloads Thread.start. The fields are set before the thread starts so that run sees them,
     * and a second call throws IllegalThreadStateException.
     */
    public void start(String url,Response.Callback callback){
        this.url = url;
        this.callback = callback;
        // Bound to the main looper so progress and results reach the callback on the main thread.
        uiThreadHandler = new Handler(Looper.getMainLooper());
        //开启请求
        start();
    }

    @Override
    public void run() {
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
        ByteArrayOutputStream byteArrayOutputStream = null;
        InputStream inputStream = null;
        byte[] data;

        // Stays -1 when the connection fails before a response code is read.
        int statusCode = -1;
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            Set<Map.Entry<String,String>> properties = requestProperties.entrySet();
            for (Map.Entry<String,String> entry: properties){
                connection.setRequestProperty(entry.getKey(),entry.getValue());
            }
            requestProperties.clear();
            connection.setReadTimeout(5000);
            connection.setConnectTimeout(5000);
            statusCode = connection.getResponseCode();

            byteArrayOutputStream = new ByteArrayOutputStream();
            byte[] bytes = new byte[2048];
            inputStream = connection.getInputStream();
            int len;
            // Is -1 when the server sends no length, and that value is then passed as the total to
            // onProgress.
            int length = connection.getContentLength();
            while ((len = inputStream.read(bytes)) != -1){
                // Cancel is checked only between chunks; returning here skips delivery, and
                // finally still closes the streams.
                if (cancel) return;
                byteArrayOutputStream.write(bytes,0,len);
                // Progress counts the bytes so far, e.g. full 2048-byte reads of a 5000-byte body
                // report (2048,5000), (4096,5000), (5000,5000).
                onProgressUpdate(byteArrayOutputStream.size(),length);
            }

            data = byteArrayOutputStream.toByteArray();

        }catch (Exception e){
            if (inputStream != null){
                try {
                    inputStream.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
            if (byteArrayOutputStream != null){
                try {
                    byteArrayOutputStream.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
            // The failure carries the exception and any status code already read, with null data.
            if (!cancel){
                NetworkResponse response = new NetworkResponse(statusCode,null,e);
                uiThreadHandler.post(new ResponseDeliveryRunnable(response));
            }
            return;
        }catch (Throwable e){
            if (!cancel){
                NetworkResponse response = new NetworkResponse(statusCode,null,null);
                uiThreadHandler.post(new ResponseDeliveryRunnable(response));
            }
            throw e;
        }finally {
            if (inputStream != null){
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (byteArrayOutputStream != null){
                try {
                    byteArrayOutputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        // Reached only after the whole body was read; the data goes out whatever the status.
        if (!cancel){
            NetworkResponse response = new NetworkResponse(statusCode,data,null);
            uiThreadHandler.post(new ResponseDeliveryRunnable(response));
        }
    }

    public class ResponseDeliveryRunnable implements Runnable{
        public NetworkResponse response;
        public Object result;

        public ResponseDeliveryRunnable(NetworkResponse response){
            this.response = response;
            // onParse runs here, on the worker thread, and only when there is body data.
            if (response.getData() != null){
                result = callback.onParse(response);
            }
        }

        @Override
        public void run() {
            // Success needs status 200 and a non-null parse result. Otherwise onFailure gets the
            // stored exception, which is null when, say, a 200 body parses to null.
            if (response.getStatusCode() == 200){
                if (result != null){
                    callback.onSuccess(result);
                }else {
                    callback.onFailure(response.getException());
                }
            }else {
                callback.onFailure(response.getException());
            }
        }
    }

    /**
     * Only sets the flag: a blocked read is not interrupted, and callbacks already posted still
     * run.
     */
    public void cancel(){
        cancel = true;
    }

    public final void onProgressUpdate(int progress,int total){
        uiThreadHandler.post(() -> callback.onProgress(progress,total));
    }
}
