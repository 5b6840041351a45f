package com.orange.P458;

import static com.orange.P458.StartApp.next;
import static com.orange.P458.StartApp.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.orange.orangep458.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** The product tab reads, learns, sets and rotates sensor IDs, and disconnects. */
@RunWith(RobolectricTestRunner.class)
public class ProductTest {
    @Test
    public void sensorIdsAndLink() throws Exception {
        ReceiverStandIn receiver = StartApp.phone();
        TPMSMainActivity main = StartApp.ready(receiver);
        UserDBManager db = UserDBManager.instance(TPMSMainActivity.DB_USER, 1);

        // Product: IDs read from the receiver, a typed ID set on FR, then disconnect.
        tap(main.findViewById(R.id.btn_product));
        ProductActivity product = next(main, ProductActivity.class);
        assertEquals(ReceiverStandIn.NAME + "\n" + ReceiverStandIn.ADDRESS,
                ((TextView) product.findViewById(R.id.tv_device)).getText().toString());
        tap(product.findViewById(R.id.btn_readid));
        assertEquals("12345603", ((TextView) product.findViewById(R.id.tv_idRL)).getText().toString());
        ((EditText) product.findViewById(R.id.et_idFR)).setText("ABCDEF01");
        tap(product.findViewById(R.id.btn_setidFR));
        assertEquals("abcdef01", ((TextView) product.findViewById(R.id.tv_idFR)).getText().toString());
        assertEquals("abcdef01", db.getTireID().get(0));
        tap(product.findViewById(R.id.btn_learnRR));
        assertEquals("12345602", ((TextView) product.findViewById(R.id.tv_idRR)).getText().toString());
        assertEquals("12345602", db.getTireID().get(1));
        ((Spinner) product.findViewById(R.id.SpinRotFR)).setSelection(1);
        ((Spinner) product.findViewById(R.id.SpinRotRR)).setSelection(0);
        tap(product.findViewById(R.id.btn_rotate));
        // Only the last two frames written are checked. Byte 0 of each frame is the 0x55 header,
        // so bytes 1 to 3 are the command and its first two arguments.
        List<String> last = new java.util.ArrayList<>();
        for (byte[] f : receiver.received.subList(receiver.received.size() - 2, receiver.received.size())) {
            last.add(String.format("%02X %02X %02X", f[1], f[2], f[3]));
        }
        assertEquals(List.of("A3 12 21", "C1 12 21"), last);
        TPMSMainActivity.SetOTAMode();
        assertEquals(1, receiver.otaMode[0]);
        tap(product.findViewById(R.id.btn_disconnect));
        assertFalse(receiver.isConnected());
    }
}
