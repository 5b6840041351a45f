/*
 * Shows that a `CarDBTmp.db` file in the external files folder at start-up becomes the car
 * database once the user accepts the prompt. It also holds two helpers used by other tests:
 * `writeUpdate` builds such a file, and `assertCarOwnerLists` checks a maker in the owner screen's
 * list.
 */
package com.orange.P458;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.widget.Spinner;

import com.orange.orangep458.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/** A CarDBTmp.db in the external files folder, found at start, is the car database. */
@RunWith(RobolectricTestRunner.class)
public class CarDBUpdateTest {
    /** The shipped car database plus one other maker, written where the app looks for an update. */
    static File writeUpdate(Context context, String path) throws Exception {
        // The asset is copied over any file already at `path`, so repeated calls start from the
        // same contents.
        File file = new File(path);
        try (InputStream in = context.getAssets().open("CarDB.db")) {
            Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        SQLiteDatabase db = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        // `_id` is left out, so SQLite assigns the next row id after the asset's rows.
        db.execSQL("INSERT INTO CarModel (manufacturer,model,year,submodel,ftire,rtire,SensorIdx) VALUES (?,?,?,?,?,?,?)",
                new Object[] {"Volvo", "V60", "2021", "T5", 36, 36, 1});
        db.close();
        return file;
    }

    /**
     * Opens the car owner screen through More and passes when any entry of the manufacturer
     * spinner equals `maker`.
     */
    static void assertCarOwnerLists(TPMSMainActivity main, String maker) throws Exception {
        CarOwnerActivity owner = StartApp.fromMore(main, R.id.btn_carowner, CarOwnerActivity.class);
        Spinner makers = owner.findViewById(R.id.SpinManf);
        boolean listed = false;
        // `|=` keeps the flag true once a match is found, so duplicates or later entries cannot
        // reset it.
        for (int i = 0; i < makers.getCount(); i++) listed |= maker.equals(makers.getItemAtPosition(i));
        assertTrue(listed);
    }

    @Test
    public void updateFoundAtStartIsUsed() throws Exception {
        StartApp.phone();
        // Built directly, not through `StartApp.open`, so the start-up prompt stays unanswered
        // until the file exists.
        TPMSMainActivity main = Robolectric.buildActivity(TPMSMainActivity.class).setup().get();
        writeUpdate(main, new File(main.getExternalFilesDir(null), "CarDBTmp.db").getPath());
        // The file is written before the positive button is pressed, so the switch finds it.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        StartApp.idle();
        // Switching to the update raises the car database version from 1 to 2.
        assertEquals(2, TPMSMainActivity.mDB_CAR_VERSION);
        assertCarOwnerLists(main, "Volvo");
    }
}
