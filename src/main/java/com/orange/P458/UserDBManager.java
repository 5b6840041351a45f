/*
 * Keeps one SQLite handle to a prebuilt settings database that ships in the app's assets, and
 * offers typed getters and setters over its five tables. The first call to instance builds the
 * singleton. It copies the asset into the databases folder when no openable file is there, then
 * opens it read-write into a static handle that every accessor shares. Setters update only the row
 * whose _ID is 1, while getters run select * and pick columns by position, so they depend on each
 * table's column order. close drops the handle and clears the singleton, so the next instance call
 * reopens the database.
 */
package com.orange.P458;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class UserDBManager extends SQLiteOpenHelper {
    public static final String TAG = UserDBManager.class.getSimpleName();
    private static final boolean DEBUG = false;
    /**
     * Built once when the class loads, from the main activity's context, so that context must
     * already exist before this class is first used; it is the "databases" folder beside the files
     * directory.
     */
    private static String DB_PATH = TPMSMainActivity.getContext().getFilesDir().getParentFile().getPath() + "/databases/";
    /**
     * Set by the constructor and used both as the asset name to copy and as the file name under
     * the database folder.
     */
    private static String DB_NAME = "";
    /**
     * Static handle used by every accessor; it stays null until openDataBase succeeds and is
     * reopened by getCarThemeLabels.
     */
    private static SQLiteDatabase mDataBase;

    private static final String TABLE_USERINF = "UserInf";
    private static final String TABLE_CARTHEME = "CarTheme";
    private static final String TABLE_CAROWNER = "CarOwnerInf";
    private static final String TABLE_TIREID = "TireID";
    private static final String TABLE_TIREUNIT = "TireUnit";

    private static UserDBManager sInstance = null;

    /**
     * DB_NAME is assigned before createDataBase because both the check and the copy build their
     * paths from it; an IOException is only printed and construction still finishes.
     */
    private UserDBManager(String db_name, int db_version) {
        super(TPMSMainActivity.getContext(),db_name,null,db_version);
        try {
            DB_NAME = db_name;
            createDataBase();
            openDataBase();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * The name and version count only on the first call; later calls return the existing instance
     * whatever arguments they pass, until close clears it.
     */
    public static UserDBManager instance(String db_name, int db_version) {
        if (sInstance == null) {
            Log.d(TAG,"Assign new UserDBManager " + " " + db_name + " " + db_version);
            sInstance = new UserDBManager(db_name, db_version);
        }
        return sInstance;
    }

    /**
     * Copies the bundled database only when checkDataBase cannot open an existing file, so a copy
     * already on the device keeps its saved settings.
     */
    private void createDataBase() throws IOException{
        boolean dbExist = checkDataBase();
        Log.d(TAG, "createDataBase ");
        if (dbExist) {
            Log.d(TAG, "database already exist ");
        } else {
            // Opening through the helper first lets it create the databases directory and an empty
            // file, so the FileOutputStream in copyDataBase has a folder to write into before the
            // copy overwrites that file.
            this.getReadableDatabase();
            try {
                copyDataBase();
            } catch (IOException e) {
                // Error is unchecked, so a failed copy escapes the constructor's catch of
                // IOException and reaches the caller of instance.
                throw new Error("Error copying database");
            }
        }
    }

    /**
     * Returns true only if the file exists and SQLite can open it read-write; a missing file
     * returns false without any open, and an SQLiteException leaves checkDB null so the result is
     * also false.
     */
    private boolean checkDataBase(){
        SQLiteDatabase checkDB = null;
        try{
            String myPath = DB_PATH + DB_NAME;
            Log.d(TAG, "checkDataBase " + myPath);
            File Dbfile = new File(myPath);
            if(!Dbfile.exists()) {
                Log.d(TAG, "checkDataBase " + myPath +" not exist!");
                return false;
            }
            checkDB = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READWRITE);
        }catch(SQLiteException e){
            Log.d(TAG, "checkDataBase database doesn't exist yet.");
        }
        if(checkDB != null){
            // The probe handle is closed at once, because the real handle is opened later by
            // openDataBase.
            checkDB.close();
        }
        return checkDB != null ? true : false;
    }

    /**
     * Streams the asset whose name equals DB_NAME over DB_PATH plus DB_NAME in 1024-byte chunks,
     * replacing any file already there.
     */
    public void copyDataBase() throws IOException {
        Log.d(TAG, "copyDataBase");
        InputStream myInput = TPMSMainActivity.getContext().getAssets().open(DB_NAME);
        String outFileName = DB_PATH + DB_NAME;
        Log.d(TAG, "copyDataBase " + outFileName);
        OutputStream myOutput = new FileOutputStream(outFileName);
        byte[] buffer = new byte[1024];
        int length;
        // read returns -1 at end of stream, so the loop stops on any non-positive count; for
        // example a 2500-byte asset is written as 1024, 1024 and 452 bytes.
        while ((length = myInput.read(buffer))>0){
            myOutput.write(buffer, 0, length);
        }

        myOutput.flush();
        myOutput.close();
        myInput.close();
    }

    private void openDataBase() throws SQLException {
        String myPath = DB_PATH + DB_NAME;
        // Above API 26 the path comes from Context.getDatabasePath instead of the DB_PATH built at
        // class load.
        if (Build.VERSION.SDK_INT > 26) {
            myPath = TPMSMainActivity.getContext().getDatabasePath(DB_NAME).getPath();
        }
        mDataBase = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READWRITE);
    }

    @Override
    public synchronized void close() {
        Log.d(TAG, "close ");
        if (mDataBase != null) {
            mDataBase.close();
        }
        sInstance = null;
        super.close();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void setPairBDN(String bdn) {
        ContentValues cv =new ContentValues();
        cv.put("bdname", bdn);
        // The _ID in the where clause matches the _id column because SQLite column names ignore
        // case; if no row has id 1 the update changes nothing and reports no error.
        mDataBase.update(TABLE_CAROWNER, cv,"_ID=1",null);
    }

    /**
     * Column 11 is bdname in the CarOwnerInf layout created in getCarThemeLabels (_id 0, initial
     * 1, bdaddr 2, and so on); the list holds one entry per row and is empty for an empty table.
     */
    public List<String> getPairBDN() {
        List<String> labels = new ArrayList<>();
        String selectQuery = "select  * from " + TABLE_CAROWNER;
        Cursor cursor = mDataBase.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
            do {
                labels.add(cursor.getString(11));
            } while (cursor.moveToNext());
        }
        cursor.close();
        return labels;
    }

    public void setPairBDA(String bdaddr) {
        ContentValues cv =new ContentValues();
        cv.put("bdaddr", bdaddr);
        mDataBase.update(TABLE_CAROWNER, cv,"_ID=1",null);
    }

    /**
     * Column 2 of CarOwnerInf is bdaddr, one value per row.
     */
    public List<String> getPairBDA() {
        List<String> labels = new ArrayList<>();
        String selectQuery = "select  * from " + TABLE_CAROWNER;
        Cursor cursor = mDataBase.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
            do {
                labels.add(cursor.getString(2));
            } while (cursor.moveToNext());
        }
        cursor.close();
        return labels;
    }

    /**
     * The new value is stored in the alertsound column of row 1 in CarTheme, which getAlertSound
     * reads back by position.
     */
    public void setAlertSound(int mode) {
        ContentValues cv =new ContentValues();
        cv.put("alertsound", mode);
        mDataBase.update(TABLE_CARTHEME, cv,"_ID=1",null);
    }

    public void setCarTheme(int background, int carSkin) {
        ContentValues cv =new ContentValues();
        cv.put("background", background);
        cv.put("carskin", carSkin);
        mDataBase.update(TABLE_CARTHEME, cv,"_ID=1",null);
    }

    /**
     * Column 3 of CarTheme is alertsound; the default row (1,1,1) gives [1].
     */
    public List<Integer> getAlertSound() {
        List<Integer> labels = new ArrayList<>();
        String selectQuery = "select  * from " + TABLE_CARTHEME;
        Cursor cursor = mDataBase.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
            do {
                labels.add(cursor.getInt(3));
            } while (cursor.moveToNext());
        }
        cursor.close();
        return labels;
    }

    /**
     * Reads background and carskin, two entries per row, so the default CarTheme row gives [1, 1].
     * The handle is closed and reopened first, so the query runs on a fresh connection to the
     * file.
     */
    public List<Integer> getCarThemeLabels() {
        List<Integer> labels = new ArrayList<>();
        if (mDataBase != null) {
            mDataBase.close();
            openDataBase();
        }
        String selectQuery = "select * from " + TABLE_CARTHEME;
        Log.d(TAG, "getCarThemeLabels " + selectQuery + " " + mDataBase);
        try {
            Cursor cursor = mDataBase.rawQuery(selectQuery, null);
            if (cursor.moveToFirst()) {
                do {
                    labels.add(cursor.getInt(1));
                    labels.add(cursor.getInt(2));
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (SQLiteException e) {
            // The tables may be missing on newer SDKs; recreate them with default rows
            if (Build.VERSION.SDK_INT > 26) {
                // The inserts leave out _id, so each new table's only row gets id 1, which is the
                // row every setter updates; oto and otomode are not listed and stay NULL.
                mDataBase.execSQL("CREATE TABLE CarOwnerInf (_id INTEGER PRIMARY KEY,initial NUMERIC,bdaddr TEXT,manf TEXT,model TEXT,year TEXT,submodel TEXT,front NUMERIC,rear NUMERIC,tempc NUMERIC,debugdata NUMERIC,bdname TEXT,otabdaddr TEXT,screenwake NUMERIC,otaversion TEXT,cardbversion TEXT,oto NUMERIC,otomode NUMERIC);");
                mDataBase.execSQL("INSERT INTO CarOwnerInf (initial,bdaddr,manf,model,year,submodel,front,rear,tempc,debugdata,bdname,otabdaddr,screenwake,otaversion,cardbversion) VALUES (0,'','Orange','Orange','','',234,234,80,0,'','00:1C:97:FF:FF:FF',0,'','')");
                mDataBase.execSQL("CREATE TABLE CarTheme (_id INTEGER PRIMARY KEY,background NUMERIC,carskin NUMERIC,alertsound NUMERIC);");
                mDataBase.execSQL("INSERT INTO CarTheme (background,carskin,alertsound) VALUES (1,1,1)");
                mDataBase.execSQL("CREATE TABLE TireID (_id INTEGER PRIMARY KEY,fr TEXT,rr TEXT,rl TEXT,fl TEXT);");
                mDataBase.execSQL("INSERT INTO TireID (fr,rr,rl,fl) VALUES ('FFFF01','FFFF02','FFFF03','FFFF04')");
                mDataBase.execSQL("CREATE TABLE TireUnit (_id INTEGER PRIMARY KEY,pres TEXT,temp TEXT);");
                mDataBase.execSQL("INSERT INTO TireUnit (pres,temp) VALUES ('psi','C')");
                mDataBase.execSQL("CREATE TABLE UserInf (_id INTEGER PRIMARY KEY,username TEXT,sn TEXT,password TEXT,email TEXT);");
                mDataBase.execSQL("INSERT INTO UserInf (username,sn,password,email) VALUES ('user1','00000000','0000','service@vendor.example')");
            }
            // The query is retried after the tables are built; at API 26 or lower nothing was
            // created, so the retry runs against the unchanged database.
            Cursor cursor = mDataBase.rawQuery(selectQuery, null);
            if (cursor.moveToFirst()) {
                do {
                    labels.add(cursor.getInt(1));
                    labels.add(cursor.getInt(2));
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        return labels;
    }

    /**
     * The array needs at least four elements, taken in the order fr, rr, rl, fl; a shorter array
     * throws ArrayIndexOutOfBoundsException before any write.
     */
    public void setTireID(String[] tmpIDS) {
        ContentValues cv =new ContentValues();
        cv.put("fr",tmpIDS[0]);
        cv.put("rr",tmpIDS[1]);
        cv.put("rl",tmpIDS[2]);
        cv.put("fl",tmpIDS[3]);
        mDataBase.update(TABLE_TIREID, cv,"_ID=1",null);
    }

    /**
     * Returns four entries per row in the order fr, rr, rl, fl, from columns 1 to 4 of TireID.
     */
    public List<String> getTireID() {
        List<String> labels = new ArrayList<>();
        String selectQuery = "select  * from " + TABLE_TIREID;
        Cursor cursor = mDataBase.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
            do {
                labels.add(cursor.getString(1));
                labels.add(cursor.getString(2));
                labels.add(cursor.getString(3));
                labels.add(cursor.getString(4));
            } while (cursor.moveToNext());
        }
        cursor.close();
        return labels;
    }

    public void setTireUnit(String pres, String temp) {
        ContentValues cv =new ContentValues();
        cv.put("pres", pres);
        cv.put("temp", temp);
        mDataBase.update(TABLE_TIREUNIT, cv,"_ID=1",null);
    }

    /**
     * Returns pres and then temp for each row; the default row gives ["psi", "C"].
     */
    public List<String> getTireUnit() {
        List<String> labels = new ArrayList<>();
        String selectQuery = "select  * from " + TABLE_TIREUNIT;
        Cursor cursor = mDataBase.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
            do {
                labels.add(cursor.getString(1));
                labels.add(cursor.getString(2));
            } while (cursor.moveToNext());
        }
        cursor.close();
        return labels;
    }

    /**
     * Besides the car details and front and rear values, this also writes 1 into the initial
     * column of row 1.
     */
    public void setCarOwnerCarInf(String manf, String model, String year,String subModel,int front,int rear) {
        ContentValues cv =new ContentValues();
        cv.put("initial", 1);
        cv.put("manf", manf);
        cv.put("model", model);
        cv.put("year", year);
        cv.put("submodel", subModel);
        cv.put("front", front);
        cv.put("rear", rear);
        mDataBase.update(TABLE_CAROWNER, cv,"_ID=1",null);
    }

    /**
     * Floats go into NUMERIC columns that getCarOwnerInfLabels reads with getInt, so a stored 32.5
     * comes back as "32".
     */
    public void setTireInf(float front, float rear, float temp) {
        ContentValues cv =new ContentValues();
        cv.put("front", front);
        cv.put("rear", rear);
        cv.put("tempc", temp);
        mDataBase.update(TABLE_CAROWNER, cv,"_ID=1",null);
    }

    public void setDebugData(int data) {
        Log.d(TAG, "setDebugEnable " + data);
        ContentValues cv =new ContentValues();
        cv.put("debugdata", data);
        mDataBase.update(TABLE_CAROWNER, cv,"_ID=1",null);
    }

    public void setScreenWake(int data) {
        Log.d(TAG, "setScreenWake " + data);
        ContentValues cv =new ContentValues();
        cv.put("screenwake", data);
        mDataBase.update(TABLE_CAROWNER, cv,"_ID=1",null);
    }

    public void setOTO(int OTO) {
        Log.d(TAG, "setOTO " + OTO);
        ContentValues cv =new ContentValues();
        cv.put("oto", OTO);
        mDataBase.update(TABLE_CAROWNER, cv,"_ID=1",null);
    }

    public void setOTOMode(int OTOMode) {
        Log.d(TAG, "setOTOMode " + OTOMode);
        ContentValues cv =new ContentValues();
        cv.put("otomode", OTOMode);
        mDataBase.update(TABLE_CAROWNER, cv,"_ID=1",null);
    }

    public void setOTAVersion(String verString) {
        Log.d(TAG, "setOTAVersion " + verString);
        ContentValues cv =new ContentValues();
        cv.put("otaversion", verString);
        mDataBase.update(TABLE_CAROWNER, cv,"_ID=1",null);
    }

    /**
     * Column 14 of CarOwnerInf is otaversion; each value is logged and then added, one per row.
     */
    public List<String> getOTAVersion() {
        List<String> labels = new ArrayList<>();
        String selectQuery = "select  * from " + TABLE_CAROWNER;
        Cursor cursor = mDataBase.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
            do {
                Log.d(TAG, "getOTAVersion " + cursor.getString(14));
                labels.add(cursor.getString(14));
            } while (cursor.moveToNext());
        }
        cursor.close();
        return labels;
    }

    public void setCarDBVersion(String verString) {
        Log.d(TAG, "setCarDBVersion " + verString);
        ContentValues cv =new ContentValues();
        cv.put("cardbversion", verString);
        mDataBase.update(TABLE_CAROWNER, cv,"_ID=1",null);
    }

    /**
     * Column 15 of CarOwnerInf is cardbversion, logged and collected one per row.
     */
    public List<String> getCarDBVersion() {
        List<String> labels = new ArrayList<>();
        String selectQuery = "select  * from " + TABLE_CAROWNER;
        Cursor cursor = mDataBase.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
            do {
                Log.d(TAG, "getCarDBVersion " + cursor.getString(15));
                labels.add(cursor.getString(15));
            } while (cursor.moveToNext());
        }
        cursor.close();
        return labels;
    }

    /**
     * Returns 17 entries per row, for columns 1 to 17 in table order. Numeric columns 7 to 10, 13,
     * 16 and 17 are read with getInt and turned into decimal strings, so the default row gives
     * "234", "234", "80" for front, rear and tempc. Text columns are read as stored.
     */
    public List<String> getCarOwnerInfLabels() {
        List<String> labels = new ArrayList<>();
        String selectQuery = "select  * from " + TABLE_CAROWNER;
        Cursor cursor = mDataBase.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
            do {
                labels.add(cursor.getString(1));
                labels.add(cursor.getString(2));
                labels.add(cursor.getString(3));
                labels.add(cursor.getString(4));
                labels.add(cursor.getString(5));
                labels.add(cursor.getString(6));
                labels.add(Integer.toString(cursor.getInt(7)));
                labels.add(Integer.toString(cursor.getInt(8)));
                labels.add(Integer.toString(cursor.getInt(9)));
                labels.add(Integer.toString(cursor.getInt(10)));
                labels.add(cursor.getString(11));
                labels.add(cursor.getString(12));
                labels.add(Integer.toString(cursor.getInt(13)));
                labels.add(cursor.getString(14));
                labels.add(cursor.getString(15));
                labels.add(Integer.toString(cursor.getInt(16)));
                labels.add(Integer.toString(cursor.getInt(17)));
            } while (cursor.moveToNext());
        }
        cursor.close();
        return labels;
    }

    /**
     * Writes all four user fields in one update of row 1; the single-field setters below each
     * change only one column of that same row.
     */
    public void setUserInf(String username, String sn, String password, String email) {
        ContentValues cv =new ContentValues();
        cv.put("username", username);
        cv.put("sn", sn);
        cv.put("password", password);
        cv.put("email", email);
        mDataBase.update(TABLE_USERINF, cv,"_ID=1",null);
    }

    public void setUserName(String name) {
        ContentValues cv =new ContentValues();
        cv.put("username", name);
        mDataBase.update(TABLE_USERINF, cv,"_ID=1",null);
    }

    public void setSN(String sn) {
        ContentValues cv =new ContentValues();
        cv.put("sn", sn);
        mDataBase.update(TABLE_USERINF, cv,"_ID=1",null);
    }

    public void setPassWord(String password) {
        ContentValues cv =new ContentValues();
        cv.put("password", password);
        mDataBase.update(TABLE_USERINF, cv,"_ID=1",null);
    }

    public void setEmail(String email) {
        ContentValues cv =new ContentValues();
        cv.put("email", email);
        mDataBase.update(TABLE_USERINF, cv,"_ID=1",null);
    }

    /**
     * Returns username, sn, password and email, in that order, for each row of UserInf, from
     * columns 1 to 4.
     */
    public List<String> getUserInfLabels() {
        List<String> labels = new ArrayList<>();
        String selectQuery = "select  * from " + TABLE_USERINF;
        Cursor cursor = mDataBase.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
            do {
                labels.add(cursor.getString(1));
                labels.add(cursor.getString(2));
                labels.add(cursor.getString(3));
                labels.add(cursor.getString(4));
            } while (cursor.moveToNext());
        }
        cursor.close();
        return labels;
    }
}
