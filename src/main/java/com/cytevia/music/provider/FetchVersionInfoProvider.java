/*
 * Reads a JSON version description into a VersionInfo. It returns null if any of the seven keys is
 * missing or cannot be converted to the requested type.
 */
package com.cytevia.music.provider;

import android.content.Context;

import com.cytevia.music.model.VersionInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class FetchVersionInfoProvider extends StringProvider {

    @Override
    public Object asyncParse(Context context, Object rawResult) {
        return asyncParse(context, (String) rawResult);
    }

    public VersionInfo asyncParse(Context context, String str) {
        VersionInfo versionInfo = new VersionInfo();
        try {
            JSONObject jsonObject = new JSONObject(str);
            versionInfo.versionCode = jsonObject.getInt("versionCode");
            versionInfo.versionName = jsonObject.getString("versionName");
            versionInfo.url = jsonObject.getString("url");
            versionInfo.size = jsonObject.getInt("size");
            versionInfo.md5 = jsonObject.getString("md5");
            // The message is split on the literal two-character separator ||, which is escaped
            // because split takes a regex, so "Fix A||Fix B" gives two lines.
            versionInfo.messages = jsonObject.getString("message").split("\\|\\|");
            versionInfo.cookie = jsonObject.getString("cookie");
        } catch (JSONException e) {
            e.printStackTrace();
            // A null result here matches the null that Provider passes to the callback when a
            // request fails.
            versionInfo = null;
        }
        return versionInfo;
    }
}
