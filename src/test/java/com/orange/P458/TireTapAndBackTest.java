package com.orange.P458;

import static com.orange.P458.StartApp.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.orange.orangep458.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

/**
 * A tire tap hides and shows the panels; in debug mode a data tap sends A6 and the command
 * log fills, BC updates the counter. Back stops the link and goes home.
 */
@RunWith(RobolectricTestRunner.class)
public class TireTapAndBackTest {
    @Test
    public void tireTapDebugLogAndBack() throws Exception {
        ReceiverStandIn receiver = StartApp.phone();
        TPMSMainActivity main = StartApp.ready(receiver);

        // Tapping FL hides both data panels; tapping RR brings the front panel back.
        tap(main.findViewById(R.id.FLTireImage));
        assertEquals(0f, main.findViewById(R.id.LayoutFTireData).getAlpha(), 0);
        assertEquals(0f, main.findViewById(R.id.LayoutRTireData).getAlpha(), 0);
        tap(main.findViewById(R.id.RRTireImage));
        assertEquals(1f, main.findViewById(R.id.LayoutFTireData).getAlpha(), 0);

        TPMSMainActivity.setmDebugData(1);
        // Frames sent by the tap are appended after this index, so get(before) is the first one.
        int before = receiver.received.size();
        tap(main.findViewById(R.id.RLTireDataImg));
        byte[] a6 = receiver.received.get(before);
        assertEquals("A6 03", String.format("%02X %02X", a6[1], a6[2]));
        String log = ((TextView) main.findViewById(R.id.tv_cmddebug)).getText().toString();
        assertTrue(log, log.contains("TX CMD : a6 03") && log.contains("RX CMD : b6 03"));
        String file = new String(Files.readAllBytes(new File(main.getExternalFilesDir(null), "cmdlog.txt").toPath()));
        assertTrue(file.contains("TX CMD : a6 03"));
        // 70000 is 0x011170, spread over the BC frame's three count bytes for RR, position 2.
        receiver.sendCounter(2, 70000);
        StartApp.idle();
        assertEquals("70000", ((TextView) main.findViewById(R.id.RRDebugCount)).getText().toString());

        // Back must drop the link, start the home screen and finish the activity.
        main.onBackPressed();
        StartApp.idle();
        assertFalse(receiver.isConnected());
        Intent home = shadowOf(main).getNextStartedActivity();
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
        assertTrue(main.isFinishing());
    }
}
