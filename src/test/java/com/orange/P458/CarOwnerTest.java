/*
 * Drives the car owner screen through its cascading spinners and checks the targets they show. It
 * then checks what Finish stores in the user database, the values the receiver gets, and the exact
 * frames sent. Two more runs follow: a screen destroyed mid-check must stay untouched, and a
 * receiver that stops answering must end in the fail alert.
 */
package com.orange.P458;

import static com.orange.P458.StartApp.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.widget.Spinner;
import android.widget.TextView;

import com.orange.orangep458.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/**
 * The spinners cascade from CarDB; Finish saves the car and syncs it with the receiver;
 * a closed screen's check ends with it; a silent receiver ends in the fail alert.
 */
@RunWith(RobolectricTestRunner.class)
public class CarOwnerTest {
    /**
     * Selects every position whose item equals `item`, then idles so the cascading listeners
     * refill the lower spinners.
     */
    private static void select(CarOwnerActivity owner, int spinner, String item) {
        Spinner s = owner.findViewById(spinner);
        for (int i = 0; i < s.getCount(); i++) {
            if (s.getItemAtPosition(i).equals(item)) s.setSelection(i);
        }
        StartApp.idle();
    }

    @Test
    public void cascadeSaveSyncAndFail() throws Exception {
        ReceiverStandIn receiver = StartApp.phone();
        TPMSMainActivity main = StartApp.ready(receiver);
        CarOwnerActivity owner = StartApp.fromMore(main, R.id.btn_carowner, CarOwnerActivity.class);

        // Ford has two models and Focus has two years; picking 2019 leaves SE as the only
        // submodel.
        select(owner, R.id.SpinManf, "Ford");
        assertEquals(2, ((Spinner) owner.findViewById(R.id.SpinModel)).getCount());
        select(owner, R.id.SpinModel, "Focus");
        assertEquals(2, ((Spinner) owner.findViewById(R.id.SpinYear)).getCount());
        select(owner, R.id.SpinYear, "2019");
        assertEquals("SE", ((Spinner) owner.findViewById(R.id.SpinSubModel)).getSelectedItem());
        // Changing the maker refills every lower spinner, so Toyota lands on LE with a 35 psi
        // front target.
        select(owner, R.id.SpinManf, "Toyota");
        assertEquals("LE", ((Spinner) owner.findViewById(R.id.SpinSubModel)).getSelectedItem());
        assertEquals("35 psi", ((TextView) owner.findViewById(R.id.FrontRes)).getText().toString());
        select(owner, R.id.SpinManf, "Ford");
        select(owner, R.id.SpinModel, "Focus");
        select(owner, R.id.SpinYear, "2018");
        select(owner, R.id.SpinSubModel, "Titanium");
        assertEquals("35 psi", ((TextView) owner.findViewById(R.id.FrontRes)).getText().toString());
        assertEquals("33 psi", ((TextView) owner.findViewById(R.id.RearRes)).getText().toString());

        // Only frames sent after this point belong to the save.
        int before = receiver.received.size();
        tap(owner.findViewById(R.id.btn_finish));
        Dialog progress = ShadowDialog.getLatestDialog();
        // Waits up to 3000 ms for the screen to close after the receiver confirms.
        StartApp.waitFor(() -> owner.isFinishing(), 3000);
        assertTrue(owner.isFinishing());
        assertFalse(progress.isShowing());
        List<String> car = UserDBManager.instance(TPMSMainActivity.DB_USER, 1).getCarOwnerInfLabels();
        // Positions 2 to 7 hold make, model, year, submodel and the raw front and rear targets;
        // raw 241 and 227 show as 35 and 33 psi above.
        assertEquals(List.of("Ford", "Focus", "2018", "Titanium", "241", "227"), car.subList(2, 8));
        assertEquals(241, receiver.front);
        assertEquals(227, receiver.rear);
        assertEquals(2, receiver.sensorIdx);
        List<String> sync = new java.util.ArrayList<>();
        for (byte[] f : receiver.received.subList(before, receiver.received.size())) {
            // Bytes 1, 2 and 4 of each frame; the expected list is an A4 then a C1 frame for each
            // of 01, 02 and 03, each with 02 in byte 4.
            sync.add(String.format("%02X %02X %02X", f[1], f[2], f[4]));
        }
        assertEquals(List.of("A4 01 02", "C1 01 02", "A4 02 02", "C1 02 02", "A4 03 02", "C1 03 02"), sync);

        // A screen closed while its check runs: the receiver's late answer (READY) must not reach it.
        receiver.a4Answers = 0;
        ActivityController<CarOwnerActivity> closed = Robolectric.buildActivity(CarOwnerActivity.class).setup();
        tap(closed.get().findViewById(R.id.btn_finish));
        closed.pause().stop().destroy();
        // Forcing READY lets the pending check finish while the screen it belongs to is already
        // destroyed.
        TPMSMainActivity.mState = TPMSMainActivity.STATE_READY;
        // The condition is never true, so this just waits the full 1500 ms for any late callback.
        StartApp.waitFor(() -> false, 1500);

        CarOwnerActivity again = StartApp.fromMore(main, R.id.btn_carowner, CarOwnerActivity.class);
        tap(again.findViewById(R.id.btn_finish));
        // Waits up to 20000 ms until the newest alert is no longer the progress dialog.
        StartApp.waitFor(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog), 20000);
        AlertDialog fail = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(again.getString(R.string.chktxcmd_fail), org.robolectric.Shadows.shadowOf(fail).getMessage().toString());
    }
}
