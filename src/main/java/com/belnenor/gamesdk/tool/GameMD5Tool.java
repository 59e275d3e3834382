/*
 * Computes a lower-case hex MD5 string of a byte array.
 */
package com.belnenor.gamesdk.tool;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class GameMD5Tool {

    /**
     * @return the MD5 of the bytes, in lower-case hex
     */
    public static String calcMD5(byte[] data) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
                // %02x prints each byte unsigned in two digits, so -1 becomes "ff". The 16 digest
                // bytes always give 32 characters.
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide MD5, so this path is not expected to run.
            throw new IllegalStateException(e);
        }
    }
}
