package app.ui2;

import android.app.PendingIntent;
import android.content.ClipData;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The device's media store (authority "media") as far as the song actions use it: rows by file
 * path (the files the device's media scan has seen), insert (which refuses _data, as from API 29)
 * and delete of rows, and the user-consent requests of API 30+ (createDeleteRequest,
 * createWriteRequest), which it records and answers with a PendingIntent. It replaces
 * Robolectric's own FakeMediaProvider, which answers no such request.
 */
public final class ConsentMediaStore extends ContentProvider {
    public final Map<Long, ContentValues> rows = new LinkedHashMap<>();
    public String requestMethod;
    public Uri requestUri;
    private long nextId = 1;

    public static ConsentMediaStore install() {
        ConsentMediaStore store = new ConsentMediaStore();
        ProviderInfo info = new ProviderInfo();
        info.authority = "media";
        store.attachInfo(RuntimeEnvironment.getApplication(), info);
        ShadowContentResolver.registerProviderInternal("media", store);
        return store;
    }

    /** A file the media scan has seen; returns its row id. */
    public long add(File file) {
        ContentValues values = new ContentValues();
        values.put("_data", file.getAbsolutePath());
        rows.put(nextId, values);
        return nextId++;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(new String[]{"_id"});
        for (Map.Entry<Long, ContentValues> row : rows.entrySet()) {
            if (args[0].equals(row.getValue().getAsString("_data"))) {
                cursor.addRow(new Object[]{row.getKey()});
            }
        }
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        if (values.containsKey("_data")) {
            throw new IllegalArgumentException("Mutation of _data is not allowed.");
        }
        long id = nextId++;
        rows.put(id, new ContentValues(values));
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        int before = rows.size();
        rows.values().removeIf(values -> args[0].equals(values.getAsString("_data")));
        return before - rows.size();
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        requestMethod = method;
        requestUri = ((ClipData) extras.getParcelable("clip_data")).getItemAt(0).getUri();
        Bundle result = new Bundle();
        result.putParcelable("result", PendingIntent.getActivity(getContext(), 0, new Intent(method),
                PendingIntent.FLAG_IMMUTABLE));
        return result;
    }
}
