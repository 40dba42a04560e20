/*
 * Message 106 in the older list format: a list of Music entries whose JSON keys are single
 * letters. Like the newer reply, it uses chained setters, and DcWarpConvert decodes code 106 into
 * it.
 */
package com.torlarex.dudu.commonBridge.warp.dcmusic.c2s;

import com.torlarex.dudu.commonBridge.warp.BaseWarp;

import java.util.List;

public class OldResMusicList extends BaseWarp {

    /**
     * Stays null until set. getMusics returns the stored list itself.
     */
    private List<Music> musics;

    public OldResMusicList() {
        // cmd is fixed at 106, the code DcWarpConvert maps to this class.
        super((short) 106);
    }

    public List<Music> getMusics() {
        return musics;
    }

    public OldResMusicList setMusics(List<Music> musics) {
        this.musics = musics;
        return this;
    }

    public static class Music {
        // Short field names are the keys of the old JSON format: a = author, i = index, t = title
        private String a = "";
        /**
         * Defaults of 0 and empty strings keep getters non-null when a key is absent.
         */
        private int i = 0;
        private String t = "";

        public String getA() {
            return a;
        }

        public int getI() {
            return i;
        }

        public String getT() {
            return t;
        }

        public Music setA(String a) {
            this.a = a;
            return this;
        }

        public Music setI(int i) {
            this.i = i;
            return this;
        }

        public Music setT(String t) {
            this.t = t;
            return this;
        }

        @Override
        public String toString() {
            return "OldResMusicList.Music(i=" + this.getI() + ", t=" + this.getT() + ", a=" + this.getA() + ")";
        }

    }
}
