/*
 * From the engineer screen, taps the debug-data, OTO and OTO-mode buttons. It checks the stored
 * debug flag, button drawables, the OTO value the receiver holds and the shared OTO mode. It then
 * opens the OTO screen, which must show that same state, and toggles it back through its own
 * buttons.
 */
package com.orange.P458;

import static com.orange.P458.StartApp.next;
import static com.orange.P458.StartApp.tap;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import com.orange.orangep458.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Debug data persists, OTO on/off and mode reach the receiver; the OTO screen shows
 * them and its taps switch them on the receiver.
 */
@RunWith(RobolectricTestRunner.class)
public class EngineerTest {
    @Test
    public void debugAndOtoSwitches() throws Exception {
        ReceiverStandIn receiver = StartApp.phone();
        TPMSMainActivity main = StartApp.ready(receiver);
        UserDBManager db = UserDBManager.instance(TPMSMainActivity.DB_USER, 1);
        MoreSettingActivity setting = StartApp.fromMore(main, R.id.btn_setting, MoreSettingActivity.class);
        tap(setting.findViewById(R.id.btn_engineer));
        EngineerActivity engineer = next(setting, EngineerActivity.class);

        tap(engineer.findViewById(R.id.btn_DebugData));
        // Index 9 of the car owner record holds the debug flag, stored as "1" after one tap.
        assertEquals("1", db.getCarOwnerInfLabels().get(9));
        assertEquals(R.drawable.menu_80x800_checkup,
                shadowOf(engineer.findViewById(R.id.btn_DebugData).getBackground()).getCreatedFromResId());
        tap(engineer.findViewById(R.id.btn_OTO));
        // Each tap sends a new OTO value; the expected values are the exact bytes the receiver
        // last got.
        assertEquals(0x80, receiver.oto);
        tap(engineer.findViewById(R.id.btn_OTOMode));
        assertEquals(0x81, receiver.oto);
        assertEquals(1, TPMSMainActivity.getmOTOMode());

        // Opened from the settings screen, which is still alive under the engineer screen.
        tap(setting.findViewById(R.id.btn_oto));
        OTOActivity oto = next(setting, OTOActivity.class);
        // The OTO screen starts from the state the engineer taps left: on and the second mode.
        assertEquals(R.drawable.menu_oto_on_80x800,
                shadowOf(oto.findViewById(R.id.btn_oto_onoff).getBackground()).getCreatedFromResId());
        assertEquals(R.drawable.menu_otomode2_80x800,
                shadowOf(oto.findViewById(R.id.btn_otomode).getBackground()).getCreatedFromResId());
        // Each tap both sends the new value and swaps the button drawable, so the two are checked
        // together.
        tap(oto.findViewById(R.id.btn_oto_onoff));
        assertEquals(0x01, receiver.oto);
        assertEquals(R.drawable.menu_oto_off_80x800,
                shadowOf(oto.findViewById(R.id.btn_oto_onoff).getBackground()).getCreatedFromResId());
        tap(oto.findViewById(R.id.btn_otomode));
        assertEquals(0x00, receiver.oto);
        assertEquals(R.drawable.menu_otomode1_80x800,
                shadowOf(oto.findViewById(R.id.btn_otomode).getBackground()).getCreatedFromResId());
    }
}
