package network;

import strategy.ReaderStrategy;

/**
 * The reply of one HTTP GET: status code and body, or the error that ended it.
 */
public final class HttpResponse implements ReaderStrategy {
    public byte[] body;
    public int statusCode;
    public Exception error;
}
