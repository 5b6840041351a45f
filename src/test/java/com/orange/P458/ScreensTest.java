package com.orange.P458;

import static com.orange.P458.StartApp.next;
import static com.orange.P458.StartApp.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.orange.orangep458.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** Jobs 8, 10, 11, 12 and 16: each tab screen opened from its button and used. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    @Test
    public void tabScreensHandOnToTheAppAndReceiver() throws Exception {
        ReceiverStandIn receiver = StartApp.phone();
        TPMSMainActivity main = StartApp.ready(receiver);
        UserDBManager db = UserDBManager.instance(TPMSMainActivity.DB_USER, 1);

        // Theme: background 3 shows at once and is stored with the skin; sound 2 is stored.
        tap(main.findViewById(R.id.btn_theme));
        ThemeActivity theme = next(main, ThemeActivity.class);
        ((Spinner) theme.findViewById(R.id.SpinBackground)).setSelection(2);
        ((Spinner) theme.findViewById(R.id.SpinAlertSound)).setSelection(2);
        StartApp.idle();
        assertEquals(List.of(3, 1), db.getCarThemeLabels());
        assertEquals(R.drawable.bg_c01, shadowOf(theme.findViewById(R.id.layout_Theme).getBackground()).getCreatedFromResId());
        assertEquals(2, (int) db.getAlertSound().get(0));

        // More, then Settings: kPa shows the targets in kPa; a typed front target is synced.
        tap(main.findViewById(R.id.btn_more));
        MoreActivity more = next(main, MoreActivity.class);
        tap(more.findViewById(R.id.btn_setting));
        MoreSettingActivity setting = next(more, MoreSettingActivity.class);
        ((Spinner) setting.findViewById(R.id.SpinPresUnit)).setSelection(2);
        StartApp.idle();
        assertEquals("kPa", db.getTireUnit().get(0));
        assertEquals("220.0", ((EditText) setting.findViewById(R.id.FrontLimit)).getText().toString());
        ((EditText) setting.findViewById(R.id.FrontLimit)).setText("250");
        ((EditText) setting.findViewById(R.id.RearLimit)).setText("abc");
        tap(setting.findViewById(R.id.btn_save));
        assertEquals("Enter a number", ShadowToast.getTextOfLatestToast());
        assertEquals(250, receiver.front);
        assertEquals(230, receiver.rear);
        assertEquals("250", db.getCarOwnerInfLabels().get(6));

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
        tap(product.findViewById(R.id.btn_disconnect));
        assertFalse(receiver.isConnected());

        // About: receiver strings from the handshake and the user record, saved field by field.
        tap(main.findViewById(R.id.btn_about));
        AboutActivity about = next(main, AboutActivity.class);
        String text = ((TextView) about.findViewById(R.id.tv_about)).getText().toString();
        assertTrue(text, text.contains("App version: 1.0") && text.contains("Receiver: RX-STANDIN") && text.contains("Serial: SN000123") && text.contains("Firmware: FW2.1"));
        ((EditText) about.findViewById(R.id.et_username)).setText("ann");
        ((EditText) about.findViewById(R.id.et_email)).setText("");
        tap(about.findViewById(R.id.btn_save));
        assertEquals(List.of("ann", "00000000", "0000", "service@vendor.example"), db.getUserInfLabels());
    }
}
