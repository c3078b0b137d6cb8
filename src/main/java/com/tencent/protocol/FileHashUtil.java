/*
 * Computes a file's SHA-1 as lowercase hex and caches it in a database keyed by path and
 * last-modified time, so an unchanged file is hashed only once. Any read or digest error yields
 * null and nothing is cached.
 */
package com.tencent.protocol;

import app.AppContext;

import java.io.File;
import java.io.FileInputStream;
import java.security.MessageDigest;

public class FileHashUtil {

    public static String computeSha1(File file) {
        Sha1Database sha1DB = Sha1Database.getInstance(AppContext.context);
        String path = file.getPath();
        String lastModifiedTime = String.valueOf(file.lastModified());
        // A cached value counts only when both path and timestamp match, so a changed modification
        // time forces a rehash; a null lookup falls through to hashing.
        if (sha1DB.hasSha1(path, lastModifiedTime)) {
            String sha1 = sha1DB.querySha1(path, lastModifiedTime);
            if (sha1 != null) {
                return sha1;
            }
        }
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(file);
            byte[] buffer = new byte[2 * 1024 * 1024];// 2m
            MessageDigest digest = MessageDigest.getInstance("SHA-1");
            int len = 0;
            // Reads in 2 MiB chunks until read returns -1; a read of zero bytes adds nothing to
            // the digest.
            while (len != -1) {
                len = fis.read(buffer);
                if (len > 0) {
                    digest.update(buffer, 0, len);
                }
            }
            String sha1 = toHex(digest.digest());
            sha1DB.saveSha1(path, lastModifiedTime, sha1);
            return sha1;
        } catch (Exception e) {
            return null;
        } finally {
            try {
                fis.close();
            } catch (Exception e) {
            }
        }
    }

    private static String toHex(byte[] arr) {
        StringBuilder builder = new StringBuilder(arr.length);
        for (int i = 0; i < arr.length; i++) {
            // Adding 0x100 forces three hex digits, and substring(1) drops the leading 1 to keep
            // the zero pad: byte 0x0a gives "10a", then "0a". The 20 digest bytes give 40
            // characters.
            String str = Integer.toString(0x100 + (arr[i] & 0xFF), 16).substring(1);
            builder.append(str);
        }
        return builder.toString();
    }
}
