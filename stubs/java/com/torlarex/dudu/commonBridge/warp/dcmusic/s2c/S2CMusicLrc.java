/*
 * Stand-in for the dudu bridge library (com.torlarex.dudu commonBridge), which ships with a car
 * launcher host that is not available here. Replaces its S2CMusicLrc message.
 */
package com.torlarex.dudu.commonBridge.warp.dcmusic.s2c;

import com.torlarex.dudu.commonBridge.warp.BaseWarp;

/**
 * Lyric text of the current song pushed to the host under code 203.
 */
public class S2CMusicLrc extends BaseWarp {

    private String title;
    private String zuozhe;
    private String lrc;

    public S2CMusicLrc() {
        super((short) 203);
    }

    public S2CMusicLrc setTitle(String title) {
        this.title = title;
        return this;
    }

    public S2CMusicLrc setZuozhe(String zuozhe) {
        this.zuozhe = zuozhe;
        return this;
    }

    public S2CMusicLrc setLrc(String lrc) {
        this.lrc = lrc;
        return this;
    }
}
