/*
 * Checks Crypto's SHA-256 hash, and checks that values stored with encrypt plus base64, or with
 * encode, decrypt back to the original text.
 */
package com.prilarel.paytren.Utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CryptoTest {

    @Test
    public void hashIsLowerCaseHexSha256() {
        // The expected value is the SHA-256 digest of "abc" as 64 lowercase hex characters.
        assertEquals("ba7816bf8f01cfea414140de5dae2223b00361a396177a9cb410ff61f20015ad", new Crypto().hash("abc"));
    }

    @Test
    public void storedPasswordAndPinDecryptBack() {
        Crypto crypto = new Crypto();
        String stored = Crypto.encodeBase64(crypto.encrypt("rahasia-123"));
        assertNotEquals("rahasia-123", stored);
        assertEquals("rahasia-123", new String(crypto.decrypt(stored)));
        // decrypt takes encode's output directly, so encode produces the same stored form as
        // encodeBase64 over encrypt.
        assertEquals("123456", new String(crypto.decrypt(crypto.encode("123456"))));
    }
}
