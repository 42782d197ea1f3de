package com.fendavel.agent;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPOutputStream;

public class Gzip {
    public static byte[] gzip(String text) {
        return gzipWithCharset(text, "utf-8");
    }

    public static byte[] gzipWithCharset(String text, String charset) {
        GZIPOutputStream gzipStream = null;
        // On an IOException, such as an unknown charset, the bytes written so far are returned,
        // possibly an empty array. A null text is not caught.
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        try {
            gzipStream = new GZIPOutputStream(byteArrayOutputStream);
            gzipStream.write(text.getBytes(charset));
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (gzipStream != null) {
                try {
                    // close() writes the gzip trailer, so toByteArray() must come after it, or the
                    // output is incomplete.
                    gzipStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return byteArrayOutputStream.toByteArray();
    }
}
