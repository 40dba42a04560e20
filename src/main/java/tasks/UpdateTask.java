package tasks;

import android.os.Handler;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import app.util.TaskRunnable;
import loader.LyricsLoader;
import network.HttpResponse;

/**
 * The background thread of a request (app.network.JsonRequest): GETs path over HTTP and posts the
 * response to handler as a TaskRunnable, which parses it and hands the result to the callback.
 * Nothing is posted once cancelled is set (the screen that asked has gone).
 */
public final class UpdateTask extends Thread {
    public String path;
    public LyricsLoader loader;
    public Handler handler;
    public volatile boolean cancelled;

    @Override
    public void run() {
        int statusCode = -1;
        byte[] body = null;
        Exception error = null;
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(path).openConnection();
            connection.setRequestMethod("GET");
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(5000);
            statusCode = connection.getResponseCode();
            InputStream in = statusCode < 400 ? connection.getInputStream() : connection.getErrorStream();
            if (in != null) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
                in.close();
                body = out.toByteArray();
            }
        } catch (Exception e) {
            error = e;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        HttpResponse response = new HttpResponse();
        response.statusCode = statusCode;
        response.body = body;
        response.error = error;
        if (!cancelled) {
            handler.post(new TaskRunnable(this, response));
        }
    }
}
