/*
 * Checks that ResponseDecoder.readText detects gzip from the bytes alone and decodes text in the
 * charset it is given.
 */
package app.network.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.zip.GZIPOutputStream;

@RunWith(RobolectricTestRunner.class)
public class ResponseDecoderTest {

    @Test
    public void gzipBodiesAreSniffedAndPlainOnesPassThrough() throws Exception {
        String text = "{\"code\":200,\"tips\":\"成功\"}";
        ByteArrayOutputStream zipped = new ByteArrayOutputStream();
        try (GZIPOutputStream gzip = new GZIPOutputStream(zipped)) {
            gzip.write(text.getBytes("UTF-8"));
        }
        // Nothing outside the bytes marks this body as gzip, and the null third argument leaves
        // UTF-8 in use.
        assertEquals(text, ResponseDecoder.readText(new ByteArrayInputStream(zipped.toByteArray()), "UTF-8", null));
        // GBK bytes read correctly although the second argument is UTF-8, so the third argument
        // wins when present.
        assertEquals(text, ResponseDecoder.readText(new ByteArrayInputStream(text.getBytes("GBK")), "UTF-8", "GBK"));
    }
}
