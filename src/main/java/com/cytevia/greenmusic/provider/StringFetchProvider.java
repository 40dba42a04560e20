/*
 * Passes the response text through unchanged; subclasses override the String overload to parse it.
 */
package com.cytevia.greenmusic.provider;

import android.content.Context;

/**
 * 使用网络返回的String数据
 */

public class StringFetchProvider extends StringProvider {
    @Override
    public Object asyncParse(Context context, Object data) {
        return asyncParse(context, (String) data);
    }

    public String asyncParse(Context context, String data) {
        return data;
    }
}
