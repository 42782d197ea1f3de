package com.fendavel.agent;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPOutputStream;

public class Gzip {
    public static byte[] gzip(String str) {
        return gzipWithCharset(str, "utf-8");
    }

    public static byte[] gzipWithCharset(String str, String str2) {
        GZIPOutputStream closeable = null;
        // On an IOException, such as an unknown charset, the bytes written so far are returned,
        // possibly an empty array. A null str is not caught.
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        try {
            closeable = new GZIPOutputStream(byteArrayOutputStream);
            closeable.write(str.getBytes(str2));
        } catch (IOException e2) {
            e2.printStackTrace();
        } finally {
            if (closeable != null) {
                try {
                    // close() writes the gzip trailer, so toByteArray() must come after it, or the
                    // output is incomplete.
                    closeable.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return byteArrayOutputStream.toByteArray();
    }
}
