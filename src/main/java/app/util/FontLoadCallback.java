/*
 * Passes a typeface result either to one receiver or to every listener waiting on a font request
 * key. For kind 0, a null result becomes a status -3 result before it is handed to the payload's B
 * method. For any other kind, the listener list for the key is taken out of
 * FontLoader.pendingRequests while FontLoader.lock is held, and each listener is then called after
 * the lock is released.
 */
package app.util;

import android.support.v4.media.session.x_2;

import callback.ResultListener;
import collection.ArrayMap;

import java.util.ArrayList;

public final class FontLoadCallback implements ResultListener {
    /**
     * 0 picks the direct-delivery branch; any other value makes the payload a key into
     * FontLoader.pendingRequests.
     */
    public final int kind;
    /**
     * An x_2 receiver when kind is 0, otherwise the String request key; each branch casts it to
     * that type.
     */
    public final Object payload;

    public FontLoadCallback(int kind, Object payload) {
        this.payload = payload;
        this.kind = kind;
    }

    // kind 0 hands one result to the payload; otherwise payload is a request key whose waiting listeners all get the result
    @Override
    public final void onResult(Object result) {
        int i = 0;
        switch (kind) {
            case 0:
                TypefaceResult typefaceResult = (TypefaceResult) result;
                if (typefaceResult == null) {
                    // A null result becomes a -3 failure, so the receiver is never given null.
                    typefaceResult = new TypefaceResult(-3);
                }
                ((x_2) payload).B(typefaceResult);
                return;
            default:
                TypefaceResult typefaceResult2 = (TypefaceResult) result;
                ArrayList arrayList;
                synchronized (FontLoader.lock) {
                    ArrayMap simpleArrayMap = FontLoader.pendingRequests;
                    arrayList = (ArrayList) simpleArrayMap.getOrDefault((String) this.payload, null);
                    if (arrayList == null) {
                        return;
                    }
                    // The key is removed under the lock, so a second result for the same key finds
                    // no list and returns early, and each waiting listener is called only once.
                    simpleArrayMap.remove((String) this.payload);
                }
                // Listeners run outside the lock, so a listener that registers a new request on
                // the same lock does not block on it.
                while (i < arrayList.size()) {
                    ((ResultListener) arrayList.get(i)).onResult(typefaceResult2);
                    i++;
                }
                return;
        }
    }
}
