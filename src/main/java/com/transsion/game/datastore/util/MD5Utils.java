/*
 * Hashes text to a 32-character lowercase hex MD5 string.
 */
package com.transsion.game.datastore.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class MD5Utils {
    private MD5Utils() {
    }

    /**
     * Lowercase hex MD5 of the UTF-8 bytes of text.
     */
    public static String md5(String text) {
        try {
            // Encoding as UTF-8 rather than the default charset gives the same hash for the same
            // text on any device.
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                // %02x writes each byte as two digits, with negative bytes taken unsigned; 0x0a
                // gives 0a and -1 gives ff, so 16 bytes give 32 characters.
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide MD5, so this path is not expected and is rethrown
            // unchecked.
            throw new IllegalStateException(e);
        }
    }
}
