/*
 * Stand-in for the dudu bridge library (com.torlarex.dudu commonBridge), which ships with a car
 * launcher host that is not available here. Replaces its C2SMusicCmd message.
 */
package com.torlarex.dudu.commonBridge.warp.dcmusic.c2s;

import com.torlarex.dudu.commonBridge.warp.BaseWarp;

/**
 * Player command from the host, decoded under code 100: 100 previous, 101 next, 102 and 104 play, 103 pause.
 */
public class C2SMusicCmd extends BaseWarp {

    private int musicCmd;

    public C2SMusicCmd() {
        super((short) 100);
    }

    public int getMusicCmd() {
        return musicCmd;
    }
}
