/*
 * Extracts the content field of a JSON lyric reply and Base64-decodes it into lyric text,
 * returning null if either step throws.
 */
package com.cytevia.music.provider;

import android.content.Context;
import android.util.Base64;

import com.cytevia.music.util.MLog;

import org.json.JSONObject;

public class KugouLyricFetchProvider extends StringFetchProvider {

    @Override
    public String asyncParse(Context context, String str) {
        String result = null;
        try {
            JSONObject jsonObject = new JSONObject(str);
            result = jsonObject.getString("content");
            // Flag 0 is Base64.DEFAULT; the decoded bytes become a String in the platform default
            // charset.
            result = new String(Base64.decode(result, 0));
            MLog.d("Kugou lyric = " + result);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
}
