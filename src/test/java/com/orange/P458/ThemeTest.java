package com.orange.P458;

import static com.orange.P458.StartApp.next;
import static com.orange.P458.StartApp.tap;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.Spinner;

import com.orange.orangep458.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** The theme tab stores and shows the background, skin and alert sound. */
@RunWith(RobolectricTestRunner.class)
public class ThemeTest {
    @Test
    public void themeChoicesAreStoredAndShown() throws Exception {
        StartApp.phone();
        TPMSMainActivity main = StartApp.open();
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
    }
}
