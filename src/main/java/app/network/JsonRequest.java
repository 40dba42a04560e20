package app.network;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.cytevia.music.R;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

import app.model.Lyric;
import app.tags.TagContainer;
import network.HttpResponse;
import reader.ContentReader;
import response.ResponseCallback;
import strategy.ReaderStrategy;

/**
 * A request for a JSON document over HTTP, parsed into a model object by kind: 0 is the update
 * information (versionCode, versionName, message with "||" between lines) as an app.model.Lyric
 * (offset, title, lines). startAsync runs it on the UpdateTask thread of TagContainer.
 * The scheme and host of the address are replaced by the "update_base_url" setting (prefs
 * "setting", default the update_base_url string) when that is not empty, so the request can be
 * pointed at another server.
 */
public final class JsonRequest extends TagContainer {
    public final int kind;

    public JsonRequest(int kind) {
        super(1);
        this.kind = kind;
    }

    @Override
    public void startAsync(Context context, ResponseCallback callback, String path) {
        String base = context.getSharedPreferences("setting", Context.MODE_PRIVATE)
                .getString("update_base_url", context.getString(R.string.update_base_url));
        if (!TextUtils.isEmpty(base)) {
            Uri uri = Uri.parse(path);
            String query = uri.getEncodedQuery();
            path = base.replaceAll("/+$", "") + uri.getEncodedPath() + (query != null ? "?" + query : "");
        }
        super.startAsync(context, callback, path);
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
