/*
 * Converts the whole response body to a String with the platform default charset, as the raw value
 * for subclasses' asyncParse.
 */
package com.cytevia.music.provider;

import com.cytevia.music.network.NetworkResponse;
import com.cytevia.music.network.Response;

public abstract class StringProvider extends Provider {

    @Override
    public Response parseNetworkResponse(NetworkResponse networkResponse) {
        String rawResult = new String(networkResponse.getData());
        return new Response(rawResult);
    }
}
