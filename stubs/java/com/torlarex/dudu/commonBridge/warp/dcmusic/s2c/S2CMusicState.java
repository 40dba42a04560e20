/*
 * Stand-in for the dudu bridge library (com.torlarex.dudu commonBridge), which ships with a car
 * launcher host that is not available here. Replaces its S2CMusicState message.
 */
package com.torlarex.dudu.commonBridge.warp.dcmusic.s2c;

import com.torlarex.dudu.commonBridge.warp.BaseWarp;

/**
 * Play state pushed to the host under code 200; run is true while playing.
 */
public class S2CMusicState extends BaseWarp {

    private boolean run;

    public S2CMusicState() {
        super((short) 200);
    }

    public S2CMusicState setRun(boolean run) {
        this.run = run;
        return this;
    }
}
