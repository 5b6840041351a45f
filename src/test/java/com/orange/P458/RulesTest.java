/*
 * Calls the static helpers of TPMSMainActivity directly, with no screen or receiver involved.
 */
package com.orange.P458;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The frame checksum and the unit conversions, with the rounding their comments give. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {
    @Test
    public void checksumXorsHeaderAndCommand() {
        byte[] a6 = {(byte) 0xA6, 0x01, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF};
        // 0x55 ^ 0xA6 = 0xF3, then ^ 0x01 = 0xF2, and the five 0xFF bytes flip it once more to
        // 0x0D. The 0x55 header takes part even though it is not in the array.
        assertEquals(0x0D, TPMSMainActivity.CMDSUM(a6));
        byte[] a4 = {(byte) 0xA4, 0x01, (byte) 0x82, 0x02, 0x00, (byte) 0xF0, (byte) 0xFF};
        assertEquals((byte) (0x55 ^ 0xA4 ^ 0x01 ^ 0x82 ^ 0x02 ^ 0xF0 ^ 0xFF), TPMSMainActivity.CMDSUM(a4));
    }

    @Test
    public void conversionsPerUnit() {
        // The units are static fields read by each conversion, so each must be set before the
        // calls that depend on it.
        TPMSMainActivity.mPresUnit = "psi";
        // 241 / 6.895 is about 34.953, so the 0.001 tolerance requires the result rounded to two
        // decimals. In the other direction, 35 × 6.895 = 241.325 must give 241.32.
        assertEquals(34.95f, TPMSMainActivity.PresFromKPA(241), 0.001);
        assertEquals(241.32f, TPMSMainActivity.PresToKPA(35), 0.001);
        TPMSMainActivity.mPresUnit = "bar";
        assertEquals(2.41f, TPMSMainActivity.PresFromKPA(241), 0.001);
        assertEquals(250f, TPMSMainActivity.PresToKPA(2.5f), 0.001);
        TPMSMainActivity.mPresUnit = "kPa";
        assertEquals(241f, TPMSMainActivity.PresFromKPA(241), 0);
        assertEquals(241f, TPMSMainActivity.PresToKPA(241), 0);
        TPMSMainActivity.mTempUnit = "F";
        // 80 × 1.8 + 32 = 176, and the reverse conversion must return exactly to 80.
        assertEquals(176f, TPMSMainActivity.TempFromC(80), 0.001);
        assertEquals(80f, TPMSMainActivity.TempToC(176), 0.001);
        TPMSMainActivity.mTempUnit = "C";
        assertEquals(80f, TPMSMainActivity.TempFromC(80), 0);
        assertEquals(80f, TPMSMainActivity.TempToC(80), 0);
    }
}
