/*
 * Builds the lyric search URL and turns the search reply into a list of OnlineLyric entries. Each
 * entry holds a download URL built from a candidate's id and accesskey. The three-argument
 * createRequestUrl should run before the reply is parsed, because it sets pageSize, which caps how
 * many candidates are kept.
 */
package com.cytevia.greenmusic.provider;

import android.content.Context;

import com.cytevia.greenmusic.model.OnlineLyric;

import java.net.URLEncoder;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 数据解析，获取歌词下载url
 */

public class KugouLyricSearchProvider extends StringProvider {
    /**
     * Starts at 0, so parsing before any page size has been set yields an empty list.
     */
    public int pageSize;

    @Override
    public Object asyncParse(Context context, Object data) {
        return asyncParse(context, (String) data);
    }

    public List<OnlineLyric> asyncParse(Context context, String data) {
        List<OnlineLyric> onlineLyricList = new ArrayList<>();

        try {
            JSONObject jsonObject = new JSONObject(data);
            JSONArray jsonArray = jsonObject.getJSONArray("candidates");
            int length = jsonArray.length();
            JSONObject object;
            for (int i = 0; i < length && i < pageSize; i++) {
                object = jsonArray.getJSONObject(i);
                OnlineLyric onlineLyric = new OnlineLyric();
                String url = MessageFormat.format(
                        "http://lyrics.kugou.com/download?ver=1&client=pc&id={0}&accesskey={1}&fmt=lrc&charset=utf8",
                        object.getString("id"), object.getString("accesskey"));
                onlineLyric.url = url;

                onlineLyricList.add(onlineLyric);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return onlineLyricList;
    }

    public String createRequestUrl(String title, String duration) {
        // Only the title is URL-encoded; the duration is inserted exactly as given.
        return MessageFormat.format("http://lyrics.kugou.com/search?ver=1&man=yes&client=pc&keyword={0}&duration={1}",
                URLEncoder.encode(title), duration);
    }

    public String createRequestUrl(String title, String duration, int pageSize) {
        this.pageSize = pageSize;
        return createRequestUrl(title, duration);
    }
}
