/*
 * Extracts lyric text from a JSON reply whose content field holds the lyric encoded in Base64.
 */
package com.cytevia.greenmusic.provider;

import android.content.Context;
import android.util.Base64;

import com.cytevia.greenmusic.util.MLog;

import org.json.JSONObject;

/**
 * 酷狗音乐歌词获取的数据解析
 */

public class KugouLyricFetchProvider extends StringFetchProvider {

    @Override
    public String asyncParse(Context context, String data) {
        String decodeLyric = null;
        try {
            JSONObject jsonObject = new JSONObject(data);
            String encodeLyric = jsonObject.getString("content");
            // The bytes become a String in the platform default charset. Any parse or decode error
            // leaves the result null.
            decodeLyric = new String(Base64.decode(encodeLyric, android.util.Base64.DEFAULT));
            MLog.d("Kugou lyric = " + decodeLyric);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return decodeLyric;
    }
}
