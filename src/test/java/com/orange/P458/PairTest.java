package com.orange.P458;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.orange.orangep458.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** With no saved address the scan list shows the receiver; a tap connects and saves it. */
@RunWith(RobolectricTestRunner.class)
public class PairTest {
    @Test
    public void tappedReceiverIsConnectedAndSaved() throws Exception {
        ReceiverStandIn receiver = StartApp.phone();
        receiver.advertise();
        TPMSMainActivity main = StartApp.open();

        // runStartedScreen taps row 0 of the scan list and hands the list's result back to the
        // main screen, which then connects to that receiver.
        DeviceListActivity list = (DeviceListActivity) StartApp.runStartedScreen(main);
        ListView rows = list.findViewById(R.id.new_devices);
        assertEquals(1, rows.getCount());
        assertEquals(ReceiverStandIn.NAME + "\n" + ReceiverStandIn.ADDRESS, rows.getItemAtPosition(0));
        assertTrue(receiver.isConnected());
        // The saved receiver is expected at index 0 of both pairing lists.
        UserDBManager db = UserDBManager.instance(TPMSMainActivity.DB_USER, 1);
        assertEquals(ReceiverStandIn.ADDRESS, db.getPairBDA().get(0));
        assertEquals(ReceiverStandIn.NAME, db.getPairBDN().get(0));
    }
}
