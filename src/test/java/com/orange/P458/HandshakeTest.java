/*
 * Runs the start-up handshake against `ReceiverStandIn` after presetting one tire's reading. It
 * then checks the command frames sent, in order, the READY state, the targets and temperature read
 * from the receiver, the device information strings and the rear-right value shown.
 */
package com.orange.P458;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.orange.orangep458.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * Device information, notifications, FR then RR targets from the receiver, OTO read, one
 * A6 per tire, READY with four tires drawn.
 */
@RunWith(RobolectricTestRunner.class)
public class HandshakeTest {
    @Test
    public void handshakeSyncsTargetsAndPollsEachTire() throws Exception {
        ReceiverStandIn receiver = StartApp.phone();
        // Tire index 1 is the rear right, set before advertising so the first reading is already
        // known.
        receiver.pressure[1] = 200;
        receiver.temperature[1] = 30;
        receiver.advertise();
        TPMSMainActivity main = StartApp.open();
        StartApp.runStartedScreen(main);

        List<String> sent = new ArrayList<>();
        // Bytes 1 and 2 of each frame; the expected list has A4/C1 pairs for 01, 02 and 04 only,
        // then one A6 per tire 01-04.
        for (byte[] f : receiver.received) sent.add(String.format("%02X %02X", f[1], f[2]));
        assertEquals(List.of("A4 01", "C1 01", "A4 02", "C1 02", "A4 04", "C1 04", "A6 01", "A6 02", "A6 03", "A6 04"), sent);
        assertEquals(TPMSMainActivity.STATE_READY, TPMSMainActivity.getmState());
        assertEquals(220f, TPMSMainActivity.getmFTire(), 0);
        assertEquals(230f, TPMSMainActivity.getmRTire(), 0);
        assertEquals(75f, TPMSMainActivity.getmTempC(), 0);
        assertEquals("FW2.1", TPMSMainActivity.getfwrev());
        assertEquals("RX-STANDIN", TPMSMainActivity.modelno_str);
        assertEquals("SN000123", TPMSMainActivity.serialno_str);
        TextView rr = main.findViewById(R.id.tv_rxRRPres);
        // Raw pressure 200 is shown as "29" in the default pressure unit.
        assertEquals("29", rr.getText().toString());
    }
}
