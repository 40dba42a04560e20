/*
 * Stand-in for the dudu bridge library (com.torlarex.dudu commonBridge), which ships with a car
 * launcher host that is not available here. Replaces its FromJsonInterface.
 */
package com.torlarex.dudu.commonBridge.warp;

/**
 * JSON reader that DcWarpConvert.decodeJson hands the message text and the class it maps the
 * code to.
 */
public interface FromJsonInterface {

    BaseWarp fromJson(String jsonString, Class dstClassType);
}
