/*
 * Checks that the car makers on the owner screen follow whichever car database is current, in
 * three steps. First comes the shipped asset with Ford, then a copy downloaded from a local HTTP
 * server with Volvo. Last comes a `CarDBTmp.db` update applied through `updateCarDB`, with Saab.
 */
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
 * downloadDatabase fetches the server copy, copyServerDatabase puts it in place
 * of the open car database; updateCarDB later switches to a CarDBTmp.db.
 */
@RunWith(RobolectricTestRunner.class)
public class CarDBDownloadTest {
    @Test
    public void downloadCopyAndUpdateReachTheCarOwnerScreen() throws Exception {
        StartApp.phone();
        TPMSMainActivity main = StartApp.open();
        Context app = main.getApplicationContext();
        // Baseline: before any download the makers come from the shipped asset.
        CarDBUpdateTest.assertCarOwnerLists(main, "Ford");
        // A car database made apart from the asset, with other cars.
        File served = new File(app.getCacheDir(), "served.db");
        android.database.sqlite.SQLiteDatabase server =
                android.database.sqlite.SQLiteDatabase.openOrCreateDatabase(served, null);
        // Only the two tables and columns the car owner screen reads are created, so the served
        // file differs clearly from the asset.
        server.execSQL("CREATE TABLE CarModel (_id INTEGER PRIMARY KEY,manufacturer TEXT,model TEXT,year TEXT,"
                + "submodel TEXT,ftire NUMERIC,rtire NUMERIC,SensorIdx NUMERIC)");
        server.execSQL("CREATE TABLE SensorTypeIdx (_id INTEGER PRIMARY KEY,SensorIdx NUMERIC,OrangeESensorPartNo TEXT)");
        server.execSQL("INSERT INTO CarModel VALUES (1,'Orange','Orange','','',34,34,1),(2,'Volvo','V60','2021','T5',36,36,1)");
        server.execSQL("INSERT INTO SensorTypeIdx VALUES (1,1,'OE-S001')");
        server.close();
        // `LocalHttpServer` sets itself as the HTTP proxy, so the app's download request for this
        // path lands here.
        LocalHttpServer.serve(Map.of("/db/db_name.s3db", Files.readAllBytes(served.toPath())));

        assertTrue(CarDBManager.downloadDatabase(app));
        // The download alone is not enough; this copy step puts the fetched file in place of the
        // open car database.
        CarDBManager.instance(1).copyServerDatabase(app);
        // Volvo exists only in the served copy, so seeing it proves the copy replaced the asset.
        CarDBUpdateTest.assertCarOwnerLists(main, "Volvo");

        // The update file also holds a Volvo row from `writeUpdate`.
        File update = CarDBUpdateTest.writeUpdate(app, new File(app.getExternalFilesDir(null), "CarDBTmp.db").getPath());
        android.database.sqlite.SQLiteDatabase db = android.database.sqlite.SQLiteDatabase.openDatabase(
                update.getPath(), null, android.database.sqlite.SQLiteDatabase.OPEN_READWRITE);
        // Renaming that row to Saab lets the last check tell the update apart from the served
        // copy, which also lists Volvo.
        db.execSQL("UPDATE CarModel SET manufacturer = ? WHERE manufacturer = ?", new Object[] {"Saab", "Volvo"});
        db.close();
        TPMSMainActivity.updateCarDB();
        CarDBUpdateTest.assertCarOwnerLists(main, "Saab");
    }
}
