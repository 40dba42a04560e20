/*
 * Stand-in for the dudu bridge library (com.torlarex.dudu commonBridge), which ships with a car
 * launcher host that is not available here. Replaces its S2CMusicWaveFormData message.
 */
package com.torlarex.dudu.commonBridge.warp.dcmusic.s2c;

import com.torlarex.dudu.commonBridge.warp.BaseWarp;

/**
 * Wave form message, decoded under code 205.
 */
public class S2CMusicWaveFormData extends BaseWarp {

    public S2CMusicWaveFormData() {
        super((short) 205);
    }
}
