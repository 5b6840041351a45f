/*
 * Opens Settings from More on a ready connection and switches the pressure unit to kPa, checking
 * that the unit is stored and the front target is shown converted. It then saves a valid front
 * target and an invalid rear one.
 */
package com.orange.P458;

import static com.orange.P458.StartApp.tap;
import static org.junit.Assert.assertEquals;

import android.widget.EditText;
import android.widget.Spinner;

import com.orange.orangep458.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Jobs 11 and 12: More opens the settings; units and typed targets are stored and synced. */
@RunWith(RobolectricTestRunner.class)
public class MoreSettingTest {
    @Test
    public void unitsAndTypedTargets() throws Exception {
        ReceiverStandIn receiver = StartApp.phone();
        TPMSMainActivity main = StartApp.ready(receiver);
        UserDBManager db = UserDBManager.instance(TPMSMainActivity.DB_USER, 1);

        // More, then Settings: kPa shows the targets in kPa; a typed front target is synced.
        MoreSettingActivity setting = StartApp.fromMore(main, R.id.btn_setting, MoreSettingActivity.class);
        ((Spinner) setting.findViewById(R.id.SpinPresUnit)).setSelection(2);
        StartApp.idle();
        assertEquals("kPa", db.getTireUnit().get(0));
        // The 220 front target from the handshake is shown in the new unit as "220.0".
        assertEquals("220.0", ((EditText) setting.findViewById(R.id.FrontLimit)).getText().toString());
        ((EditText) setting.findViewById(R.id.FrontLimit)).setText("250");
        ((EditText) setting.findViewById(R.id.RearLimit)).setText("abc");
        tap(setting.findViewById(R.id.btn_save));
        // The non-numeric rear value brings up this toast.
        assertEquals("Enter a number", ShadowToast.getTextOfLatestToast());
        // The valid front value still reaches the receiver, while the rear keeps its earlier 230.
        assertEquals(250, receiver.front);
        assertEquals(230, receiver.rear);
        // Index 6 of the car owner record holds the front target.
        assertEquals("250", db.getCarOwnerInfLabels().get(6));
    }
}
