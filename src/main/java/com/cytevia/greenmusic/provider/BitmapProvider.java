/*
 * Decodes the raw response bytes into a Bitmap for subclasses to use.
 */
package com.cytevia.greenmusic.provider;

import android.graphics.BitmapFactory;

import com.cytevia.greenmusic.network.NetworkResponse;
import com.cytevia.greenmusic.network.Response;

/**
 * 将网络响应的二进制数据转换为Bitmap对象
 */

public abstract class BitmapProvider extends Provider {

    @Override
    public Response parseNetworkResponse(NetworkResponse response) {
        byte[] data = response.getData();
        // Missing bytes give a Response holding null, and BitmapFactory also returns null for
        // bytes it cannot decode.
        return data != null ? new Response(BitmapFactory.decodeByteArray(data, 0, data.length)) : new Response(null);
    }

}
