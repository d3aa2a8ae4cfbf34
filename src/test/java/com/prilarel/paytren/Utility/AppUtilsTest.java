/*
 * Checks AppUtils' amount formatting, its Base64-alphabet rotation and its Indonesian number
 * words, and shows that GifDecoderView produces a drawable from a stream that returns only a few
 * bytes per read. The GIF test polls the main looper until the drawable appears or two seconds
 * pass.
 */
package com.prilarel.paytren.Utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.prilarel.paytren.UI.GifDecoderView;

import java.io.ByteArrayInputStream;
import java.io.FilterInputStream;
import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppUtilsTest {

    @Test
    public void formatsAmountsWithIndonesianGrouping() {
        assertEquals("1.500.000", AppUtils.formatNumber(1500000));
        // Below a thousand no separator is added.
        assertEquals("950", AppUtils.formatPrice(950));
        assertEquals("Rp 2.500.000.000", AppUtils.formatCurrency(2500000000L));
        assertEquals("12.345.678", AppUtils.formatThousands("12345678"));
        // An empty string yields an empty string, not an exception.
        assertEquals("", AppUtils.formatThousands(""));
    }

    @Test
    public void transformMovesOnlyBase64LettersAndUndoes() {
        // Only letters of the Base64 alphabet rotate: with -2, A and B wrap to + and /, and C and
        // D become A and B, while = and the newline stay as they are.
        assertEquals("+/AB==\n", AppUtils.transform("ABCD==\n", -2));
        assertEquals("ABCD==\n", AppUtils.transform("+/AB==\n", 2));
        String body = "eyJjbWQiOiJMT0dJTiJ9\nAQID+/8=";
        assertEquals(body, AppUtils.transform(AppUtils.transform(body, -2), 2));
        // A shift of 70, larger than the 64 letters, still undoes exactly.
        assertEquals(body, AppUtils.transform(AppUtils.transform(body, 70), -70));
        assertEquals("ab", AppUtils.shift("cd", -2));
        assertEquals(body, AppUtils.shift(AppUtils.shift(body, -2), 2));
    }

    @Test
    public void writesAmountsInIndonesianWords() {
        assertEquals("seribu lima ratus", AppUtils.toWords("1500"));
        assertEquals("satu juta lima ratus ribu", AppUtils.toWords("1500000"));
        assertEquals("sebelas", AppUtils.toWords("11"));
        assertEquals("dua belas ribu seratus sepuluh", AppUtils.toWords("12110"));
        // The value is passed as a string, so 21000000003, which is above the int range, is still
        // written out.
        assertEquals("dua puluh satu miliar tiga", AppUtils.toWords("21000000003"));
        assertEquals("", AppUtils.toWords(""));
    }

    @Test
    public void gifViewShowsAGifReadInShortChunks() throws Exception {
        // A 1x1 GIF with a two-colour table, read four bytes at a time as from a network stream.
        byte[] gif = {'G', 'I', 'F', '8', '9', 'a', 1, 0, 1, 0, (byte) 0x80, 0, 0, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, 0, 0, 0,
                0x2C, 0, 0, 0, 0, 1, 0, 1, 0, 0, 2, 2, 0x44, 1, 0, 0x3B};
        GifDecoderView view = new GifDecoderView(RuntimeEnvironment.getApplication(), new FilterInputStream(new ByteArrayInputStream(gif)) {
            @Override
            public int read(byte[] b, int off, int len) throws IOException {
                // Each read returns at most 4 bytes, so the decoder has to keep reading until it
                // has the whole image.
                return super.read(b, off, Math.min(len, 4));
            }
        });
        long deadline = System.currentTimeMillis() + 2000;
        // The drawable is set after the main looper runs queued work, so the loop idles it until
        // the drawable appears or two seconds pass.
        while (view.getDrawable() == null && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertNotNull(view.getDrawable());
    }
}
