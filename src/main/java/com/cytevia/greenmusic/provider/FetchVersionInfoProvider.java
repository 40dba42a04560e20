/*
 * Parses the update-check JSON into a VersionInfo. The result is null when the text is not valid
 * JSON or when any expected key is missing or has the wrong type.
 */
package com.cytevia.greenmusic.provider;

import android.content.Context;

import com.cytevia.greenmusic.model.VersionInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 自检检查更新，解析服务器返回的json数据
 */

public class FetchVersionInfoProvider extends StringProvider {

    @Override
    public Object asyncParse(Context context, Object data) {
        return asyncParse(context, (String) data);
    }

    public VersionInfo asyncParse(Context context, String data) {
        VersionInfo versionInfo = new VersionInfo();

        try {
            JSONObject jsonObject = new JSONObject(data);
            versionInfo.versionCode = jsonObject.getInt("versionCode");
            versionInfo.versionName = jsonObject.getString("versionName");
            versionInfo.url = jsonObject.getString("url");
            versionInfo.size = jsonObject.getInt("size");
            versionInfo.md5 = jsonObject.getString("md5");
            // The message text holds several entries joined by "||", so for example "a||b" becomes
            // two entries, a and b.
            versionInfo.messages = jsonObject.getString("message").split("\\|\\|");
        } catch (JSONException e) {
            e.printStackTrace();
            // Null, rather than a half-filled object, tells the caller that the check failed.
            versionInfo = null;
        }
        return versionInfo;
    }
}
