/*
 * Builds a lyric search URL from a keyword and duration, then turns the JSON candidates in the
 * reply into OnlineLyric entries whose url points at the matching download. The page-size overload
 * of createRequestUrl must run before the reply is parsed, because pageSize starts at 0 and then
 * no candidate is kept.
 */
package com.cytevia.music.provider;

import android.content.Context;

import com.cytevia.music.model.OnlineLyric;

import java.net.URLEncoder;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class KugouLyricSearchProvider extends StringProvider {
    /**
     * Upper bound on entries returned, set only by the three-argument createRequestUrl.
     */
    public int pageSize;

    @Override
    public Object asyncParse(Context context, Object rawResult) {
        return asyncParse(context, (String) rawResult);
    }

    public List asyncParse(Context context, String str) {
        List<OnlineLyric> lyricList = new ArrayList<>();
        try {
            JSONObject jsonObject = new JSONObject(str);
            JSONArray jsonArray = jsonObject.getJSONArray("candidates");
            int length = jsonArray.length();
            // Stops at the smaller of the candidate count and pageSize, so 5 candidates with
            // pageSize 3 give 3 entries. If a later candidate fails, the entries added so far are
            // still returned.
            for (int i = 0; i < length && i < pageSize; ++i) {
                jsonObject = jsonArray.getJSONObject(i);
                OnlineLyric onlineLyric = new OnlineLyric();
                String url =
                        "http://lyrics.kugou.com/download?ver=1&client=pc&id={0}&accesskey={1}&fmt=lrc&charset=utf8";
                url = MessageFormat.format(url, jsonObject.getString("id"), jsonObject.getString("accesskey"));
                onlineLyric.url = url;
                lyricList.add(onlineLyric);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return lyricList;
    }

    public String createRequestUrl(String keyWord, String duration) {
        String url = "http://lyrics.kugou.com/search?ver=1&man=yes&client=pc&keyword={0}&duration={1}";
        // duration is a String, so MessageFormat inserts it verbatim instead of adding digit
        // grouping as it would for a number.
        return MessageFormat.format(url, URLEncoder.encode(keyWord), duration);
    }

    public String createRequestUrl(String keyword, String duration, int pageSize) {
        this.pageSize  = pageSize;
        return createRequestUrl(keyword, duration);
    }
}
