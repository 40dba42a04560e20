/*
 * Converts the response bytes to a String using the platform default charset.
 */
package com.cytevia.greenmusic.provider;

import com.cytevia.greenmusic.network.NetworkResponse;
import com.cytevia.greenmusic.network.Response;

/**
 * 将网络响应的二进制数据转换为String数据
 */

public abstract class StringProvider extends Provider {

    @Override
    public Response parseNetworkResponse(NetworkResponse response) {
        return new Response(new String(response.getData()));
    }

}
