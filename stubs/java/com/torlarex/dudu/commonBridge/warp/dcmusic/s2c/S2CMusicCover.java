/*
 * Stand-in for the dudu bridge library (com.torlarex.dudu commonBridge), which ships with a car
 * launcher host that is not available here. Replaces its S2CMusicCover message.
 */
package com.torlarex.dudu.commonBridge.warp.dcmusic.s2c;

import com.torlarex.dudu.commonBridge.warp.BaseWarp;

/**
 * Cover of the current song pushed to the host under code 202; msg is the Base64 image.
 */
public class S2CMusicCover extends BaseWarp {

    private String title;
    private String zuozhe;
    private String msg;

    public S2CMusicCover() {
        super((short) 202);
    }

    public S2CMusicCover setTitle(String title) {
        this.title = title;
        return this;
    }

    public S2CMusicCover setZuozhe(String zuozhe) {
        this.zuozhe = zuozhe;
        return this;
    }

    public S2CMusicCover setMsg(String msg) {
        this.msg = msg;
        return this;
    }
}
