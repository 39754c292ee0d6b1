/*
 * Stand-in for the NetEase brotlij JNI wrapper (not served here): hands the decoding on to
 * org.brotli:dec.
 */
package com.netease.hearttouch.brotlij;

import org.brotli.dec.BrotliInputStream;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class Brotli {

    public static byte[] decompress(byte[] data) throws IOException {
        try (InputStream in = new BrotliInputStream(new ByteArrayInputStream(data))) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) > 0) {
                out.write(buffer, 0, read);
            }
            return out.toByteArray();
        }
    }
}
