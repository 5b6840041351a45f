/*
 * Checks the main screen right after Agree while no receiver is advertising, so no tire has data
 * yet.
 */
package com.orange.P458;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Vibrator;
import android.widget.ImageView;
import android.widget.TextView;

import com.orange.orangep458.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The launcher opens with the disclaimer; Agree shows blank tires, with no alert, and the
 * UserDB theme.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void agreeShowsBlankTiresWithTheme() {
        StartApp.phone();
        TPMSMainActivity main = Robolectric.buildActivity(TPMSMainActivity.class).setup().get();
        // The disclaimer is the latest dialog shown while the activity was set up.
        AlertDialog disclaimer = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(disclaimer.isShowing());

        disclaimer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling runs what Agree posted before the screen is read.
        StartApp.idle();

        // Each of the four tire images must show the warning drawable while no data has arrived.
        for (int id : new int[] {R.id.FRTireImage, R.id.RRTireImage, R.id.RLTireImage, R.id.FLTireImage}) {
            ImageView tire = main.findViewById(id);
            assertEquals(R.drawable.tire_warning01, shadowOf(tire.getDrawable()).getCreatedFromResId());
        }
        assertEquals("--", ((TextView) main.findViewById(R.id.tv_rxFLPres)).getText().toString());
        // The background and car skin come from the stored theme. With nothing chosen in this
        // test, they are bg_a01 and car001.
        assertEquals(R.drawable.bg_a01, shadowOf(main.findViewById(R.id.layout_tpmsmain).getBackground()).getCreatedFromResId());
        assertEquals(R.drawable.car001, shadowOf(((ImageView) main.findViewById(R.id.CarSkinImg)).getDrawable()).getCreatedFromResId());
        // Blank tires are no alert.
        assertFalse(shadowOf((Vibrator) main.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());
    }
}
