package app.ui2;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * The shared MD5 digest and the lower-case hex digits that MediaScanner.hashPath turns song paths
 * into ids with.
 */
public abstract class HashUtils {
    public static final char[] hexDigits = "0123456789abcdef".toCharArray();
    public static final MessageDigest digest;

    static {
        try {
            digest = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
