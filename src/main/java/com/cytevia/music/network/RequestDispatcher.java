/*
 * Runs one HTTP request on its own background thread and hands the outcome to the main thread.
 * start stores the url and callback, binds a Handler to the main looper and starts the thread. run
 * applies extra headers, reads the whole body into memory while posting progress, and posts one
 * delivery unless cancelled. Because the class is a Thread, each instance can be started only
 * once.
 */
package com.cytevia.music.network;

import android.os.Handler;
import android.os.Looper;
import android.os.Process;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class RequestDispatcher extends Thread {

    public String url;
    /**
     * Extra headers for the connection. Keys and values are cast to String, and run empties the
     * map after use.
     */
    public HashMap requestProperties;
    /**
     * Set by cancel from any thread, and read by the worker after each chunk and again before
     * delivery.
     */
    public volatile boolean cancel;
    public Response.Callback callback;
    public Handler uiThreadHandler;

    public RequestDispatcher() {
        requestProperties = new HashMap();
    }

    public void start(String url, Response.Callback callback) {
        this.url = url;
        this.callback = callback;
        // Uses a Handler on the main looper, so callbacks land on the main thread whichever thread
        // calls start.
        this.uiThreadHandler = new Handler(Looper.getMainLooper());
        this.start();
    }

    @Override
    public void run() {
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);

        // Stays -1 when no response arrives, which makes delivery go to onFailure.
        int responseCode = -1;
        byte[] responseData = null;
        Exception exception = null;

        ByteArrayOutputStream outStream = null;
        InputStream inputStream = null;

        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");

            Iterator iterator = requestProperties.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry entry = (Map.Entry) iterator.next();
                connection.setRequestProperty((String) entry.getKey(), (String) entry.getValue());
            }
            requestProperties.clear();

            connection.setReadTimeout(5000);
            connection.setConnectTimeout(5000);

            responseCode = connection.getResponseCode();

            outStream = new ByteArrayOutputStream();
            byte[] buffer = new byte[2048];
            int length;
            inputStream = connection.getInputStream();
            // Is -1 when the server sends no length, and reaches onProgress unchanged.
            int total = connection.getContentLength();
            while ((length = inputStream.read(buffer)) != -1) {
                if (cancel) {
                    // The return still runs finally, which closes the streams and, because cancel
                    // is set, delivers nothing.
                    return;
                }
                // Progress is posted once per read. For example, reads of 2048, 2048 and 904 bytes
                // report 2048, 4096 and 5000.
                outStream.write(buffer, 0, length);

                // 更新下载进度
                onProgressUpdate(outStream.size(), total);
            }

            responseData = outStream.toByteArray();
        } catch (Exception e) {
            // delivered once, together with the result, in finally
            exception = e;
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (outStream != null) {
                try {
                    outStream.close();
                } catch (IOException e) { e.printStackTrace(); }
            }
            if (!cancel) {
                NetworkResponse networkResponse = new NetworkResponse(responseCode, responseData, exception);
                // The runnable's constructor runs here, so onParse executes on this worker thread
                // before anything is posted.
                uiThreadHandler.post(new ResponseDeliveryRunnable(networkResponse));
            }
        }
    }

    public void cancel() {
        cancel = true;
    }

    public final void onProgressUpdate(final int progress, final int total) {
        uiThreadHandler.post(() -> callback.onProgress(progress, total));
    }

    public class ResponseDeliveryRunnable implements Runnable {
        public Object result;
        public NetworkResponse networkResponse;

        public ResponseDeliveryRunnable(NetworkResponse networkResponse) {
            this.networkResponse = networkResponse;

            if (networkResponse.getData() != null) {
                try {
                    result = callback.onParse(networkResponse);
                } catch (RuntimeException e) {
                    // a parse error leaves result null, so delivery goes to onFailure
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void run() {
            // Success needs a status of exactly 200 and a non-null parse result. A 200 whose parse
            // returns null or throws calls onFailure(null), because no exception was recorded.
            if (networkResponse.getStatusCode() == 200 && result != null) {
                callback.onSuccess(result);
            } else {
                callback.onFailure(networkResponse.getException());
            }
        }
    }

}
