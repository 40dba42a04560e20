/*
 * Stand-in for the dudu bridge library (com.torlarex.dudu commonBridge), which ships with a car
 * launcher host that is not available here. Replaces its DuduBridgeRunException.
 */
package com.torlarex.dudu.commonBridge.warp;

/**
 * Thrown by DuduBridgeServer.notice when a message cannot be delivered to the connected host.
 */
public class DuduBridgeRunException extends Exception {

    public DuduBridgeRunException(String message) {
        super(message);
    }

    public DuduBridgeRunException(Throwable cause) {
        super(cause);
    }
}
