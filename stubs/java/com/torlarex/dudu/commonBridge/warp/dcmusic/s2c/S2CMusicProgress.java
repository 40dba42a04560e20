/*
 * Stand-in for the dudu bridge library (com.torlarex.dudu commonBridge), which ships with a car
 * launcher host that is not available here. Replaces its S2CMusicProgress message.
 */
package com.torlarex.dudu.commonBridge.warp.dcmusic.s2c;

import com.torlarex.dudu.commonBridge.warp.BaseWarp;

/**
 * Play position and duration in ms pushed to the host under code 204.
 */
public class S2CMusicProgress extends BaseWarp {

    private int progress;
    private int total;

    public S2CMusicProgress() {
        super((short) 204);
    }

    public S2CMusicProgress setProgress(int progress) {
        this.progress = progress;
        return this;
    }

    public S2CMusicProgress setTotal(int total) {
        this.total = total;
        return this;
    }
}
