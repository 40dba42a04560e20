/*
 * Returns the response text unchanged; subclasses override the String overload, which the Object
 * overload reaches by virtual dispatch.
 */
package com.cytevia.music.provider;

import android.content.Context;

public class StringFetchProvider extends StringProvider {

    @Override
    public Object asyncParse(Context context, Object rawResult) {
        return asyncParse(context, (String) rawResult);
    }

    public String asyncParse(Context context, String str) {
        return str;
    }
}
