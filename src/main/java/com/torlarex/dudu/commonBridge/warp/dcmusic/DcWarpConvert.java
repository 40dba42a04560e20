/*
 * Maps a numeric command code to its message class and has a caller-supplied JSON parser build
 * that class from the text. Going by their packages, codes in the 100s pick client-to-server
 * classes and codes in the 200s pick server-to-client classes. Every branch returns a BaseWarp
 * subclass, so callers get one base type they can cast by the code they passed.
 */
package com.torlarex.dudu.commonBridge.warp.dcmusic;

import com.torlarex.dudu.commonBridge.warp.BaseWarp;
import com.torlarex.dudu.commonBridge.warp.FromJsonInterface;
import com.torlarex.dudu.commonBridge.warp.dcmusic.c2s.C2SGetMusicList;
import com.torlarex.dudu.commonBridge.warp.dcmusic.c2s.C2SGetMusicListRes;
import com.torlarex.dudu.commonBridge.warp.dcmusic.c2s.C2SMusicCmd;
import com.torlarex.dudu.commonBridge.warp.dcmusic.c2s.C2SPlayMusic;
import com.torlarex.dudu.commonBridge.warp.dcmusic.c2s.OldC2SGetMusicList;
import com.torlarex.dudu.commonBridge.warp.dcmusic.c2s.OldResMusicList;
import com.torlarex.dudu.commonBridge.warp.dcmusic.s2c.S2CMusicCover;
import com.torlarex.dudu.commonBridge.warp.dcmusic.s2c.S2CMusicFftData;
import com.torlarex.dudu.commonBridge.warp.dcmusic.s2c.S2CMusicInfo;
import com.torlarex.dudu.commonBridge.warp.dcmusic.s2c.S2CMusicLrc;
import com.torlarex.dudu.commonBridge.warp.dcmusic.s2c.S2CMusicMode;
import com.torlarex.dudu.commonBridge.warp.dcmusic.s2c.S2CMusicProgress;
import com.torlarex.dudu.commonBridge.warp.dcmusic.s2c.S2CMusicState;
import com.torlarex.dudu.commonBridge.warp.dcmusic.s2c.S2CMusicWaveFormData;

public class DcWarpConvert {


    /**
     * Parsing is handed to jsonInterface, so this class holds no JSON library of its own, and only
     * cmd chooses the target class. For example, cmd 204 parses json as S2CMusicProgress.
     */
    public static BaseWarp decodeJson(short cmd, String json, FromJsonInterface jsonInterface) {
        if (cmd == 100) {
            return jsonInterface.fromJson(json, C2SMusicCmd.class);
        } else if (cmd == 101) {


            return jsonInterface.fromJson(json, OldC2SGetMusicList.class);
        } else if (cmd == 106) {
            // Code 106 maps to OldResMusicList, whose entries use the short keys a, i and t
            // instead of the newer named fields.
            return jsonInterface.fromJson(json, OldResMusicList.class);
        } else if (cmd == 102) {
            return jsonInterface.fromJson(json, C2SPlayMusic.class);
        } else if (cmd == 103) {
            return jsonInterface.fromJson(json, C2SGetMusicList.class);
        } else if (cmd == 104) {
            return jsonInterface.fromJson(json, C2SGetMusicListRes.class);
        } else if (cmd == 200) {
            return jsonInterface.fromJson(json, S2CMusicState.class);
        } else if (cmd == 201) {
            return jsonInterface.fromJson(json, S2CMusicInfo.class);
        } else if (cmd == 202) {
            return jsonInterface.fromJson(json, S2CMusicCover.class);

        } else if (cmd == 203) {
            return jsonInterface.fromJson(json, S2CMusicLrc.class);

        } else if (cmd == 204) {
            return jsonInterface.fromJson(json, S2CMusicProgress.class);
        } else if (cmd == 205) {
            return jsonInterface.fromJson(json, S2CMusicWaveFormData.class);
        } else if (cmd == 207) {
            return jsonInterface.fromJson(json, S2CMusicMode.class);
        } else if (cmd == 208) {
            return jsonInterface.fromJson(json, S2CMusicFftData.class);
        }
        // Unknown codes return null instead of throwing, including 105 and 206, which fall between
        // handled codes. Callers need to check for null before using the result.
        return null;
    }

}
