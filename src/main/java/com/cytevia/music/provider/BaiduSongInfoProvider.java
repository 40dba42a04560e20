/*
 * Parses a JSON song lookup reply into a BaiduSongInfo holding a file link and size. On a JSON
 * error it logs the message and still returns the object, keeping any field set before the
 * failure.
 */
package com.cytevia.music.provider;

import android.content.Context;

import com.cytevia.greenmusic.provider.StringProvider;
import com.cytevia.greenmusic.util.MLog;
import com.cytevia.music.model.BaiduSongInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class BaiduSongInfoProvider extends StringProvider {

    @Override
    public Object asyncParse(Context context, Object rawResult) {
        return asyncParse(context, (String) rawResult);
    }

    public BaiduSongInfo asyncParse(Context context, String str) {
        BaiduSongInfo songInfo = new BaiduSongInfo();
        try {
            JSONObject jsonObject = new JSONObject(str);
            jsonObject = jsonObject.getJSONObject("songurl");
            int count = jsonObject.getJSONArray("url").length();
            // Only the last entry of songurl.url is read: with three entries, count is 3 and index
            // 2 is used.
            songInfo.fileLink = jsonObject.getJSONArray("url").getJSONObject(count - 1).getString("file_link");
            songInfo.fileSize = Long.parseLong(jsonObject.getJSONArray("url").getJSONObject(count - 1).getString("file_size"));
        } catch (JSONException e) {
            MLog.d("查询歌曲信息失败 " + e.getMessage());
        }
        return songInfo;
    }
}
