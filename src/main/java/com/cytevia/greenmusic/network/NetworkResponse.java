package com.cytevia.greenmusic.network;

/**
 * What one request brought back: the HTTP status (-1 before any arrived), the body, and the
 * exception that ended it, if any.
 */
public class NetworkResponse {

    public int statusCode;
    public byte[] data;
    public Exception exception;

    public NetworkResponse(int statusCode, byte[] data, Exception exception) {
        this.statusCode = statusCode;
        this.data = data;
        this.exception = exception;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public byte[] getData() {
        return data;
    }

    public Exception getException() {
        return exception;
    }
}
