/*
 * Pushes tire readings from `ReceiverStandIn` and checks how the main screen shows them. The
 * checks cover each pressure and temperature unit, alert colour and image, the AE frame sent back,
 * vibration, battery images, a sensor loss and a device alert. A reading while the screen is
 * paused must raise a notification, and a dropped link must blank the values and then reconnect to
 * READY.
 */
package com.orange.P458;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Color;
import android.os.Vibrator;
import android.widget.ImageView;
import android.widget.TextView;

import com.orange.orangep458.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Live values in each unit, alert colours, sound/vibration and AE, low battery, sensor
 * loss, device alert, the notification while hidden, and the dropped link.
 */
@RunWith(RobolectricTestRunner.class)
public class LiveTiresTest {
    /**
     * Text of a `TextView` on the main screen.
     */
    private static String text(TPMSMainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    /**
     * Resource id the image was created from, or 0 when the view has no drawable, so a cleared
     * image can be checked.
     */
    private static int image(TPMSMainActivity main, int id) {
        ImageView v = main.findViewById(id);
        return v.getDrawable() == null ? 0 : shadowOf(v.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void liveTiresAlertsAndLinkLoss() throws Exception {
        ReceiverStandIn receiver = StartApp.phone();
        TPMSMainActivity main = StartApp.ready(receiver);
        Vibrator vibrator = (Vibrator) main.getSystemService(Context.VIBRATOR_SERVICE);

        // Index 0 is the front right, which `sendTire(1)` reports.
        receiver.pressure[0] = 241;
        receiver.temperature[0] = 80;
        receiver.sendTire(1);
        StartApp.idle();
        // Raw 241 shows as "35" psi; this reading is in alert, shown in red with the warning tire.
        assertEquals("35", text(main, R.id.tv_rxFRPres));
        assertEquals("psi", text(main, R.id.tv_rxFRPresUnit));
        assertEquals(Color.RED, ((TextView) main.findViewById(R.id.tv_rxFRPres)).getCurrentTextColor());
        assertEquals(R.drawable.tire_warning02, image(main, R.id.FRTireImage));
        // The last frame received is an AE frame for tire 01, sent back after the alert.
        byte[] last = receiver.received.get(receiver.received.size() - 1);
        assertEquals("AE 01", String.format("%02X %02X", last[1], last[2]));
        assertTrue(shadowOf(vibrator).isVibrating());

        // Units are static and apply to the next reading drawn, so the rear right shows bar and
        // °F: 30 °C becomes "86".
        TPMSMainActivity.SetmPresUnit("bar");
        TPMSMainActivity.SetmTempUnit("F");
        receiver.pressure[1] = 241;
        receiver.temperature[1] = 30;
        // A battery value of 2 shows the no-battery image, while the pressure stays white.
        receiver.battery[1] = 2;
        receiver.sendTire(2);
        StartApp.idle();
        assertEquals("2.4", text(main, R.id.tv_rxRRPres));
        assertEquals("86", text(main, R.id.tv_rxRRTemp));
        assertEquals(Color.WHITE, ((TextView) main.findViewById(R.id.tv_rxRRPres)).getCurrentTextColor());
        assertEquals(R.drawable.battery_no, image(main, R.id.RRBatImage));

        TPMSMainActivity.SetmPresUnit("kPa");
        receiver.sendTire(3);
        StartApp.idle();
        // Tire index 2 keeps its preset pressure, shown as "240" in kPa with the normal tire image
        // and a good battery.
        assertEquals("240", text(main, R.id.tv_rxRLPres));
        assertEquals(R.drawable.battery_yes, image(main, R.id.RLBatImage));
        assertEquals(R.drawable.tire_normal, image(main, R.id.RLTireImage));

        receiver.sendLoss(3);
        StartApp.idle();
        // A lost sensor clears both the text and the battery image.
        assertEquals("", text(main, R.id.tv_rxRLPres));
        assertEquals(0, image(main, R.id.RLBatImage));

        // Cancelled first so vibration afterwards can only come from the device alert.
        vibrator.cancel();
        receiver.sendAlert();
        StartApp.idle();
        assertTrue(shadowOf(vibrator).isVibrating());

        NotificationManager notifications = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        // Pausing the screen makes the next alert go to the notification bar.
        main.onPause();
        receiver.pressure[3] = 100;
        receiver.sendTire(4);
        StartApp.idle();
        assertEquals(1, shadowOf(notifications).size());

        receiver.dropLink();
        // One task runs first: enough to blank the values to "--" before the reconnect happens.
        shadowOf(android.os.Looper.getMainLooper()).runOneTask();
        assertEquals("--", text(main, R.id.tv_rxFRPres));
        StartApp.idle();
        // After idling, the app has reconnected and run the handshake back to READY.
        assertTrue(receiver.isConnected());
        assertEquals(TPMSMainActivity.STATE_READY, TPMSMainActivity.getmState());
    }
}
