package com.orange.P458;

import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;

/**
 * Issue 6.2 and 6.3: downloadDatabase fetches the server copy, copyServerDatabase puts it in place
 * of the open car database; updateCarDB later switches to a CarDBTmp.db.
 */
@RunWith(RobolectricTestRunner.class)
public class CarDBDownloadTest {
    @Test
    public void downloadCopyAndUpdateReachTheCarOwnerScreen() throws Exception {
        StartApp.phone();
        TPMSMainActivity main = StartApp.open();
        Context app = main.getApplicationContext();
        File served = CarDBUpdateTest.writeUpdate(app, new File(app.getCacheDir(), "served.db").getPath());
        LocalHttpServer.serve(Map.of("/db/db_name.s3db", Files.readAllBytes(served.toPath())));

        assertTrue(CarDBManager.downloadDatabase(app));
        CarDBManager.instance(1).copyServerDatabase(app);
        CarDBUpdateTest.assertCarOwnerLists(main, "Volvo");

        File update = CarDBUpdateTest.writeUpdate(app, new File(app.getExternalFilesDir(null), "CarDBTmp.db").getPath());
        android.database.sqlite.SQLiteDatabase db = android.database.sqlite.SQLiteDatabase.openDatabase(
                update.getPath(), null, android.database.sqlite.SQLiteDatabase.OPEN_READWRITE);
        db.execSQL("UPDATE CarModel SET manufacturer = ? WHERE manufacturer = ?", new Object[] {"Saab", "Volvo"});
        db.close();
        TPMSMainActivity.updateCarDB();
        CarDBUpdateTest.assertCarOwnerLists(main, "Saab");
    }
}
