package response;

/**
 * Receives the parsed result of a background request on the main thread; null when the request
 * failed.
 */
public interface ResponseCallback {
    void deliver(Object result);
}
