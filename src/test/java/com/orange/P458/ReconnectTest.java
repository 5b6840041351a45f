/*
 * Checks the reconnect path with a pairing already saved. The main screen starts the
 * direct-connect screen for a result, and each outcome is fed back by hand with receiveResult,
 * because Robolectric records started activities without returning their results. The same start
 * intent is reused to build a fresh direct-connect screen for each case.
 */
package com.orange.P458;

import static com.orange.P458.StartApp.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.widget.TextView;

import com.orange.orangep458.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * A saved address opens the direct-connect screen; Cancel and Scan act; back ends the scan;
 * found connects.
 */
@RunWith(RobolectricTestRunner.class)
public class ReconnectTest {
    /**
     * Builds and fully starts the direct-connect screen from the intent the main screen sent, then
     * idles so that work posted during setup has run.
     */
    private Activity result(Intent started) {
        DirectConnectActivity direct = Robolectric.buildActivity(DirectConnectActivity.class, started).setup().get();
        StartApp.idle();
        return direct;
    }

    @Test
    public void savedReceiverCancelScanAndFound() {
        ReceiverStandIn receiver = StartApp.phone();
        // StartApp.open is not used here, because the address and name must be in the user
        // database before Agree is tapped. With them saved, Agree leads to the direct-connect
        // screen instead of the scan list.
        TPMSMainActivity main = Robolectric.buildActivity(TPMSMainActivity.class).setup().get();
        UserDBManager db = UserDBManager.instance(TPMSMainActivity.DB_USER, 1);
        db.setPairBDA(ReceiverStandIn.ADDRESS);
        db.setPairBDN(ReceiverStandIn.NAME);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        StartApp.idle();
        Intent started = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(DirectConnectActivity.class.getName(), started.getComponent().getClassName());

        Activity direct = result(started);
        assertFalse(direct.isFinishing());
        tap(direct.findViewById(R.id.btn_cancel));
        assertTrue(direct.isFinishing());
        // Cancel's result code goes back to the main screen, which must leave connect mode off.
        shadowOf(main).receiveResult(started, shadowOf(direct).getResultCode(), null);
        assertFalse(TPMSMainActivity.getmConnectMode());

        direct = result(started);
        // The result from Scan makes the main screen start the scan list instead.
        tap(direct.findViewById(R.id.btn_scan));
        shadowOf(main).receiveResult(started, shadowOf(direct).getResultCode(), null);
        assertEquals(DeviceListActivity.class.getName(),
                shadowOf(main).getNextStartedActivityForResult().intent.getComponent().getClassName());

        // Two services asked for (one the DFU service): OTA mode; back before a match ends the scan.
        Intent ota = new Intent(started).putExtra("com.ble.spservice.SRV_UUID",
                new String[] {TPMSService.TPMS_SERVICE.toString(), OTAService.DFU_SERVICE_UUID.toString()});
        // When the DFU service is among the requested services, the screen labels itself OTA Mode.
        ActivityController<DirectConnectActivity> otaScreen = Robolectric.buildActivity(DirectConnectActivity.class, ota).setup();
        assertTrue(((TextView) otaScreen.get().findViewById(R.id.connect_device)).getText().toString().contains("OTA Mode"));
        // Back is pressed before any advertisement exists, so only back and the teardown can end
        // the scan; no scan callback may remain registered afterwards.
        otaScreen.get().onBackPressed();
        otaScreen.pause().stop().destroy();
        assertTrue(shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner()).getScanCallbacks().isEmpty());

        // Advertised before the screen is built, so the scan started on setup finds the receiver
        // and the screen finishes by itself.
        receiver.advertise();
        direct = result(started);
        assertTrue(direct.isFinishing());
        shadowOf(main).receiveResult(started, shadowOf(direct).getResultCode(), null);
        StartApp.idle();
        assertTrue(receiver.isConnected());
        assertEquals(TPMSMainActivity.STATE_READY, TPMSMainActivity.getmState());
    }
}
