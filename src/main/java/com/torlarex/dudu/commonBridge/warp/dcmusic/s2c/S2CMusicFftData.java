/*
 * A message holding FFT byte data and its sampling rate, built with type code 0xD0 passed to
 * BaseWarp. Both setters return this so calls can be chained.
 */
package com.torlarex.dudu.commonBridge.warp.dcmusic.s2c;

import com.torlarex.dudu.commonBridge.warp.BaseWarp;

public class S2CMusicFftData extends BaseWarp {

    public S2CMusicFftData() {
        super((short) 0xD0);
    }

    private byte[] data;
    private int samplingRate;


    public byte[] getData() {
        return data;
    }

    public int getSamplingRate() {
        return samplingRate;
    }

    public S2CMusicFftData setData(byte[] data) {
        // The array reference is stored as passed in, so later changes by the caller show through
        // getData.
        this.data = data;
        return this;
    }

    public S2CMusicFftData setSamplingRate(int samplingRate) {
        this.samplingRate = samplingRate;
        return this;
    }
}
