/*
 * Stand-in for the dudu bridge library (com.torlarex.dudu commonBridge), which ships with a car
 * launcher host that is not available here. Replaces its C2SPlayMusic message.
 */
package com.torlarex.dudu.commonBridge.warp.dcmusic.c2s;

import com.torlarex.dudu.commonBridge.warp.BaseWarp;

/**
 * Request from the host to play a list entry, decoded under code 102.
 */
public class C2SPlayMusic extends BaseWarp {

    public C2SPlayMusic() {
        super((short) 102);
    }
}
