/*
 * Pins the formatting helpers: amounts grouped in thousands with dots, the shift over the base64
 * alphabet and its inverse, and amounts written out in Indonesian words.
 */
package com.prilarel.paytren.Utility;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppUtilsTest {

    @Test
    public void formatsAmountsWithIndonesianGrouping() {
        assertEquals("1.500.000", AppUtils.formatNumber(1500000));
        assertEquals("950", AppUtils.formatPrice(950));
        // 2500000000 is above the int range, so formatCurrency takes a long.
        assertEquals("Rp 2.500.000.000", AppUtils.formatCurrency(2500000000L));
        assertEquals("12.345.678", AppUtils.formatThousands("12345678"));
        assertEquals("", AppUtils.formatThousands(""));
    }

    @Test
    public void transformMovesOnlyBase64LettersAndUndoes() {
        // The shift moves only base64 letters, and it wraps around: A and B wrap back to + and /,
        // C and D become A and B, while = and the newline stay where they are.
        assertEquals("+/AB==\n", AppUtils.transform("ABCD==\n", -2));
        assertEquals("ABCD==\n", AppUtils.transform("+/AB==\n", 2));
        String body = "eyJjbWQiOiJMT0dJTiJ9\nAQID+/8=";
        assertEquals(body, AppUtils.transform(AppUtils.transform(body, -2), 2));
        // A shift of 70 is larger than the 64-letter alphabet and is still undone by -70.
        assertEquals(body, AppUtils.transform(AppUtils.transform(body, 70), -70));
        assertEquals("ab", AppUtils.shift("cd", -2));
        assertEquals(body, AppUtils.shift(AppUtils.shift(body, -2), 2));
    }

    @Test
    public void writesAmountsInIndonesianWords() {
        // One thousand, one hundred and eleven take the "se-" forms, and zero groups are dropped,
        // so 21000000003 reads "dua puluh satu miliar tiga".
        assertEquals("seribu lima ratus", AppUtils.toWords("1500"));
        assertEquals("satu juta lima ratus ribu", AppUtils.toWords("1500000"));
        assertEquals("sebelas", AppUtils.toWords("11"));
        assertEquals("dua belas ribu seratus sepuluh", AppUtils.toWords("12110"));
        assertEquals("dua puluh satu miliar tiga", AppUtils.toWords("21000000003"));
        assertEquals("", AppUtils.toWords(""));
    }
}
