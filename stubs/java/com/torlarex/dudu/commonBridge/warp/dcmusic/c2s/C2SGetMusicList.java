/*
 * Stand-in for the dudu bridge library (com.torlarex.dudu commonBridge), which ships with a car
 * launcher host that is not available here. Replaces its C2SGetMusicList message.
 */
package com.torlarex.dudu.commonBridge.warp.dcmusic.c2s;

import com.torlarex.dudu.commonBridge.warp.BaseWarp;

/**
 * Music list request from the host, decoded under code 103.
 */
public class C2SGetMusicList extends BaseWarp {

    public C2SGetMusicList() {
        super((short) 103);
    }
}
