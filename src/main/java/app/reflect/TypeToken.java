/*
 * Wraps a reflected Type as a value object: Gson's $Gson$Types canonicalizes it once, and the raw
 * class, hash, string form and equality all derive from that canonical type.
 */
package app.reflect;

import com.google.gson.internal.$Gson$Types;

import java.lang.reflect.Type;

public final class TypeToken {
    public final Type canonicalType;
    public final Class rawClass;
    public final int hash;

    public TypeToken(Type baseType) {
        // getClass throws NullPointerException on a null type before canonicalization.
        baseType.getClass();
        this.canonicalType = $Gson$Types.canonicalize(baseType);
        this.rawClass = $Gson$Types.getRawType(this.canonicalType);
        // Hash is computed once, since the canonical type never changes.
        this.hash = this.canonicalType.hashCode();
    }

    @Override
    public final String toString() {
        return $Gson$Types.typeToString(this.canonicalType);
    }

    @Override
    public final boolean equals(Object obj) {
        return (obj instanceof TypeToken) && $Gson$Types.equals(this.canonicalType, ((TypeToken) obj).canonicalType);
    }

    @Override
    public final int hashCode() {
        return this.hash;
    }
}
