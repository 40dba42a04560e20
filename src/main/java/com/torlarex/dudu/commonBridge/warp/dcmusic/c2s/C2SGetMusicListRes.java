/*
 * Message 104 carrying a list reply: a musicCmd integer and a list of Music entries, each with
 * index, path, title, total and zuozhe. Every setter returns this, so a reply can be built in one
 * chained expression. DcWarpConvert decodes code 104 JSON into this class.
 */
package com.torlarex.dudu.commonBridge.warp.dcmusic.c2s;

import com.torlarex.dudu.commonBridge.warp.BaseWarp;

import java.util.List;

public class C2SGetMusicListRes extends BaseWarp {

    private int musicCmd;
    /**
     * Stays null until setMusics or the parser fills it. getMusics hands back the stored list
     * itself, not a copy.
     */
    private List<Music> musics;

    public C2SGetMusicListRes() {
        // The no-argument constructor fixes cmd at 104, matching the code DcWarpConvert maps to
        // this class.
        super((short) 104);
    }

    public int getMusicCmd() {
        return musicCmd;
    }

    public List<Music> getMusics() {
        return musics;
    }

    public C2SGetMusicListRes setMusicCmd(int musicCmd) {
        this.musicCmd = musicCmd;
        return this;
    }

    public C2SGetMusicListRes setMusics(List<Music> musics) {
        this.musics = musics;
        return this;
    }

    public static class Music {
        /**
         * Fields default to 0 or empty strings, so an entry built without some values still
         * returns non-null strings unless null is stored explicitly.
         */
        private int index = 0;
        private String path = "";
        private String title = "";
        private int total = 0;
        private String zuozhe = "";

        public int getIndex() {
            return index;
        }

        public String getPath() {
            return path;
        }

        public String getTitle() {
            return title;
        }

        public int getTotal() {
            return total;
        }

        public String getZuozhe() {
            return zuozhe;
        }

        public Music setIndex(int index) {
            this.index = index;
            return this;
        }

        public Music setPath(String path) {
            this.path = path;
            return this;
        }

        public Music setTitle(String title) {
            this.title = title;
            return this;
        }

        public Music setTotal(int total) {
            this.total = total;
            return this;
        }

        public Music setZuozhe(String zuozhe) {
            this.zuozhe = zuozhe;
            return this;
        }

        @Override
        public String toString() {
            // The text puts total after zuozhe, so it does not follow the order in which the
            // fields are declared.
            return "C2SGetMusicListRes.Music(index=" + this.getIndex() + ", path=" + this.getPath() + ", title=" + this.getTitle() + ", zuozhe=" + this.getZuozhe() + ", total=" + this.getTotal() + ")";
        }

    }
}
