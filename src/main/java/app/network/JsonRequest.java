package app.network;

import android.content.Context;
import android.text.TextUtils;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

import app.model.Lyric;
import app.tags.TagContainer;
import app.ui2.AppUtils;
import network.HttpResponse;
import reader.ContentReader;
import response.ResponseCallback;
import strategy.ReaderStrategy;

/**
 * A request for a JSON document over HTTP, parsed into a model object by kind: 0 is the update
 * information (versionCode, versionName, message with "||" between lines) as an app.model.Lyric
 * (offset, title, lines). startAsync runs it on the UpdateTask thread of TagContainer.
 * The address goes through AppUtils.serverUrl, so the server_base_url setting can point it at
 * another server.
 */
public final class JsonRequest extends TagContainer {
    public final int kind;

    public JsonRequest(int kind) {
        super(1);
        this.kind = kind;
    }

    @Override
    public void startAsync(Context context, ResponseCallback callback, String path) {
        super.startAsync(context, callback, AppUtils.serverUrl(context, path));
    }

    /**
     * The response body as a JSONObject; a missing or malformed body gives a reader with no value.
     */
    @Override
    public ContentReader createReader(ReaderStrategy source) {
        byte[] body = ((HttpResponse) source).body;
        JSONObject json = null;
        if (body != null) {
            try {
                json = new JSONObject(new String(body, StandardCharsets.UTF_8));
            } catch (Exception e) {
                json = null;
            }
        }
        return new ContentReader(json);
    }

    @Override
    public Object createInstance(Context context, Object json) {
        if (json == null) {
            return null;
        }
        switch (this.kind) {
            default:
                JSONObject object = (JSONObject) json;
                Lyric info = new Lyric();
                info.offset = object.optInt("versionCode");
                info.title = object.optString("versionName");
                String message = object.optString("message");
                info.lines = TextUtils.isEmpty(message) ? new String[0] : message.split("\\|\\|");
                return info;
        }
    }
}
