/*
 * Decodes a response body into a Bitmap that subclasses receive in asyncParse.
 */
package com.cytevia.music.provider;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.cytevia.music.network.NetworkResponse;
import com.cytevia.music.network.Response;

public abstract class BitmapProvider extends Provider {

    @Override
    public Response parseNetworkResponse(NetworkResponse networkResponse) {
        byte[] data = networkResponse.getData();
        if (data != null) {
            // decodeByteArray yields null for bytes it cannot decode, so the Response can carry
            // null on either branch.
            Bitmap rawResult = BitmapFactory.decodeByteArray(data, 0, data.length);
            return new Response(rawResult);
        } else {
            return new Response(null);
        }
    }
}
