/*
 * Checks three small helpers. Md5Util gives a hex digest. Gzip's output is decompressed again with
 * GZIPInputStream and compared with the input. PrefsStore keeps its state and user preferences
 * apart. gunzip reads the whole stream, so the round trip only matches if Gzip wrote complete,
 * valid output.
 */
package com.fendavel.agent;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.content.Context;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.zip.GZIPInputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AgentEncodingTest {
    @Test
    public void md5IsLowercaseHexWithTwoDigitsPerByteAndEmptyForNull() {
        // MD5("a") = 0cc175b9c0f1b6a831c399e269772661: its first byte is 0x0c, kept as "0c".
        assertEquals("0cc175b9c0f1b6a831c399e269772661", Md5Util.md5Hex("a"));
        assertEquals("", Md5Util.md5Hex(null));
    }

    @Test
    public void gzipIsCompleteAndAnUnknownCharsetGivesAnEmptyStream() throws Exception {
        assertEquals("上报 report", new String(gunzip(Gzip.gzip("上报 report")), "UTF-8"));
        // An unknown charset name gives a valid gzip stream with no content rather than an
        // exception.
        assertArrayEquals(new byte[0], gunzip(Gzip.gzipWithCharset("x", "no-such-charset")));
    }

    @Test
    public void eachStoreIsItsOwnFile() {
        Context context = RuntimeEnvironment.getApplication();
        PrefsStore.getStatePrefs(context).edit().putLong("rt", 42L).commit();
        assertEquals(42L, PrefsStore.getStatePrefs(context).getLong("rt", 0L));
        // The key written to the state store reads as the default 0 from the user store, so the
        // two do not share data.
        assertEquals(0L, PrefsStore.getUserPrefs(context).getLong("rt", 0L));
        assertEquals("com.pokercity.xianmoOL.mi", context.getPackageName());
    }

    private static byte[] gunzip(byte[] data) throws Exception {
        GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(data));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[256];
        // read returns -1 at end of stream; the > 0 test also stops on 0, which read returns only
        // for a zero-length buffer.
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }
}
