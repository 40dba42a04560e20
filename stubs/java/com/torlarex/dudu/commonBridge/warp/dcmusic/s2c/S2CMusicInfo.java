/*
 * Stand-in for the dudu bridge library (com.torlarex.dudu commonBridge), which ships with a car
 * launcher host that is not available here. Replaces its S2CMusicInfo message.
 */
package com.torlarex.dudu.commonBridge.warp.dcmusic.s2c;

import com.torlarex.dudu.commonBridge.warp.BaseWarp;

/**
 * Current song pushed to the host under code 201; total is the duration in ms.
 */
public class S2CMusicInfo extends BaseWarp {

    private String title;
    private String zuozhe;
    private int total;

    public S2CMusicInfo() {
        super((short) 201);
    }

    public S2CMusicInfo setTitle(String title) {
        this.title = title;
        return this;
    }

    public S2CMusicInfo setZuozhe(String zuozhe) {
        this.zuozhe = zuozhe;
        return this;
    }

    public S2CMusicInfo setTotal(int total) {
        this.total = total;
        return this;
    }
}
