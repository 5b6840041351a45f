package com.orange.P458;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.graphics.Color;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.TextView;

import com.orange.orangep458.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A silent receiver during the sync restores the saved targets once after the B4 timeout; the alert
 * limits (80 %-150 % of the axle target, the temperature limit) and the setters' fallbacks; a
 * notification carrying two frames updates two tires.
 */
@RunWith(RobolectricTestRunner.class)
public class TireRulesTest {
    private static int colour(TPMSMainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getCurrentTextColor();
    }

    @Test
    public void b4TimeoutLimitsAndTwoFrameNotification() throws Exception {
        ReceiverStandIn receiver = StartApp.phone();
        // Only the first A4 gets a B4 answer; every later A4 is recorded but not answered.
        receiver.a4Answers = 1;
        TPMSMainActivity main = StartApp.ready(receiver);
        assertEquals(TPMSMainActivity.STATE_SYNC_RT_PT, TPMSMainActivity.getmState());
        assertEquals(220f, TPMSMainActivity.getmFTire(), 0);
        StartApp.waitFor(() -> TPMSMainActivity.getmState() == TPMSMainActivity.STATE_READY, 15000);
        assertEquals(TPMSMainActivity.STATE_READY, TPMSMainActivity.getmState());
        assertEquals(234f, TPMSMainActivity.getmFTire(), 0);
        assertEquals(234f, TPMSMainActivity.getmRTire(), 0);
        assertEquals(80f, TPMSMainActivity.getmTempC(), 0);

        // Each row holds an RR kPa, a °C and the expected colour, checked against a rear target of
        // 234. 80 % of 234 is 187.2, so 188 stays white and 187 turns red. 150 % is 351, so 351
        // stays white and 352 turns red. 81 °C is over the 80 °C limit, so that row is red at a
        // normal pressure.
        int[][] cases = {{188, 80, Color.WHITE}, {187, 80, Color.RED}, {351, 25, Color.WHITE}, {352, 25, Color.RED},
                {240, 81, Color.RED}};
        for (int[] c : cases) {
            receiver.pressure[1] = c[0];
            receiver.temperature[1] = c[1];
            receiver.sendTire(2);
            StartApp.idle();
            assertEquals(c[0] + "/" + c[1], c[2], colour(main, R.id.tv_rxRRPres));
        }

        // Out-of-range values must leave the previous target and limit in place.
        TPMSMainActivity.SetmFTire(99);
        TPMSMainActivity.SetmTempC(101);
        assertEquals(234f, TPMSMainActivity.getmFTire(), 0);
        assertEquals(80f, TPMSMainActivity.getmTempC(), 0);

        // Two 10-byte frames sit back to back in one 20-byte value, each starting with 0x55 and
        // ending with 0x0A. The first is a B5 for FR with 200 kPa in bytes 0 and 200; the second
        // is a B5 for FL with temperature byte 76.
        byte[] two = new byte[20];
        int[][] frames = {{0xB5, 1, 75, 0, 200, 0x05, 0xFF}, {0xB5, 4, 76, 0, 210, 0x05, 0xFF}};
        for (int f = 0; f < 2; f++) {
            two[f * 10] = 0x55;
            for (int k = 0; k < 7; k++) two[f * 10 + 1 + k] = (byte) frames[f][k];
            two[f * 10 + 9] = 0x0A;
        }
        LocalBroadcastManager.getInstance(main).sendBroadcast(
                new Intent("com.enzy.TPMSService.TPMS_AVA").putExtra("com.enzy.TPMSService.EX_TPMS", two));
        StartApp.idle();
        // The shown values are those readings after the app's unit conversion and temperature
        // offset, which proves each frame reached its own tire.
        assertEquals("29", ((TextView) main.findViewById(R.id.tv_rxFRPres)).getText().toString());
        assertEquals("26", ((TextView) main.findViewById(R.id.tv_rxFLTemp)).getText().toString());

        // The timeout restores once: a target set after it still holds past another period.
        TPMSMainActivity.SetmFTire(255);
        // Waits past another timeout period; the value must stay 255, showing the restore ran only
        // once.
        StartApp.waitFor(() -> TPMSMainActivity.getmFTire() != 255, 11000);
        assertEquals(255f, TPMSMainActivity.getmFTire(), 0);
    }
}
