/*
 * Computes MD5 digests of a whole stream or of a string's UTF-8 bytes, and both share toHex to
 * render the 16-byte digest as 32 lower-case hex digits.
 */
package com.myscript.atk.resourcemanager.internal.helper;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 sums as lower-case hex, the form files.json and latest.json carry.
 */
public final class Md5Helper {

    private Md5Helper() {
    }

    /**
     * Reads the stream to its end and closes it.
     */
    public static String getMd5(InputStream stream) throws NoSuchAlgorithmException, IOException {
        final MessageDigest digest = MessageDigest.getInstance("MD5");
        try {
            final byte[] buffer = new byte[8192];
            int read;
            // Only the bytes read in each pass go into the digest, until read returns -1 at end of
            // stream.
            while ((read = stream.read(buffer)) != -1) {
                digest.update(buffer, 0, read);
            }
        } finally {
            // Closes the stream even when a read throws.
            stream.close();
        }
        return toHex(digest.digest());
    }

    /**
     * MD5 of the string's UTF-8 bytes.
     */
    public static String getMd5ForString(String string) throws NoSuchAlgorithmException {
        final MessageDigest digest = MessageDigest.getInstance("MD5");
        return toHex(digest.digest(string.getBytes(StandardCharsets.UTF_8)));
    }

    private static String toHex(byte[] bytes) {
        final StringBuilder hex = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            // Masking each nibble with 0xF drops sign extension, so byte -1 gives "ff", never a
            // negative digit.
            hex.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
        }
        return hex.toString();
    }
}
