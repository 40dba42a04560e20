/*
 * Stand-in for the dudu bridge library (com.torlarex.dudu commonBridge), which ships with a car
 * launcher host that is not available here. Replaces its S2CMusicMode message.
 */
package com.torlarex.dudu.commonBridge.warp.dcmusic.s2c;

import com.torlarex.dudu.commonBridge.warp.BaseWarp;

/**
 * Play mode pushed to the host under code 207 as model 100, 101 or 102.
 */
public class S2CMusicMode extends BaseWarp {

    private int model;

    public S2CMusicMode() {
        super((short) 207);
    }

    public S2CMusicMode setModel(int model) {
        this.model = model;
        return this;
    }
}
