/*
 * Stand-in for the dudu bridge library (com.torlarex.dudu commonBridge), which ships with a car
 * launcher host that is not available here. Replaces its OldC2SGetMusicList message.
 */
package com.torlarex.dudu.commonBridge.warp.dcmusic.c2s;

import com.torlarex.dudu.commonBridge.warp.BaseWarp;

/**
 * Old-format music list request from the host, decoded under code 101.
 */
public class OldC2SGetMusicList extends BaseWarp {

    public OldC2SGetMusicList() {
        super((short) 101);
    }
}
