/*
 * Opens About from a ready main screen and checks that its text shows the app version and the
 * receiver model, serial and firmware. It then saves a user name with an empty email and reads the
 * stored user record back from the user database.
 */
package com.orange.P458;

import static com.orange.P458.StartApp.next;
import static com.orange.P458.StartApp.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.TextView;

import com.orange.orangep458.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** Versions, receiver strings and the user record, saved field by field. */
@RunWith(RobolectricTestRunner.class)
public class AboutTest {
    @Test
    public void versionsAndUserRecord() throws Exception {
        TPMSMainActivity main = StartApp.ready(StartApp.phone());
        // The same database name at version 1 that the app writes, so the saved record is visible
        // here.
        UserDBManager db = UserDBManager.instance(TPMSMainActivity.DB_USER, 1);

        // About: receiver strings from the handshake and the user record, saved field by field.
        tap(main.findViewById(R.id.btn_about));
        AboutActivity about = next(main, AboutActivity.class);
        String text = ((TextView) about.findViewById(R.id.tv_about)).getText().toString();
        // The whole text is the failure message, so a missing part shows what was actually
        // displayed.
        assertTrue(text, text.contains("App version: 1.0") && text.contains("Receiver: RX-STANDIN") && text.contains("Serial: SN000123") && text.contains("Firmware: FW2.1"));
        ((EditText) about.findViewById(R.id.et_username)).setText("ann");
        ((EditText) about.findViewById(R.id.et_email)).setText("");
        tap(about.findViewById(R.id.btn_save));
        // Record order is name, two zero-filled fields, then email; the cleared email field comes
        // back as a default address, not as an empty string.
        assertEquals(List.of("ann", "00000000", "0000", "service@vendor.example"), db.getUserInfLabels());
    }
}
