/*
 * Installs a prebuilt SQLite car database by copying it into place, keeps one open connection in a
 * static field, and answers cascading lookups against it: manufacturers, then models, years and
 * submodels, then tire values and sensor indexes, plus sensor part numbers for a sensor index. The
 * single instance comes from instance(), whose construction runs createDataBase (probe, delete,
 * copy) and then openDataBase; every query method reads the static mDataBase that openDataBase
 * sets. The version passed in picks source and target: 1 copies the bundled asset into the
 * databases folder beside the app's files directory, any other value copies the temporary file
 * from the external files folder into that same external folder. downloadDatabase saves a remote
 * file privately, and copyServerDatabase then copies it over the live database and reopens it.
 */
package com.orange.P458;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.util.ByteArrayBuffer;

public class CarDBManager extends SQLiteOpenHelper {

    public static final String TAG = "CarDBManager";
    /**
     * Target folder for version 1; the constructor replaces it with mDB_PATH_NEW for any other
     * version, and being static the change stays for later instances.
     */
    private static String mDB_PATH = TPMSMainActivity.getContext().getFilesDir().getParentFile().getPath() + "/databases/";
    private static String mDB_PATH_NEW = TPMSMainActivity.getContext().getExternalFilesDir(null).getAbsolutePath() + "/";
    private static String mDB_NAME_ASSETS = "CarDB.db";
    /**
     * File in mDB_PATH_NEW that copyDataBase reads for any version other than 1.
     */
    public static String mDB_NAME_TMP = "CarDBTmp.db";
    private static String mDB_NAME = "";
    /**
     * Passed to SQLiteOpenHelper as its version, and also selects the copy source in copyDataBase
     * and the open path in openDataBase.
     */
    public static int mDB_VERSION = 0;

    private static final String TABLE_CARMODEL = "CarModel";
    private static final String TABLE_SENSORTYPE = "SensorTypeIdx";

    /**
     * Shared by all query methods; null until openDataBase succeeds.
     */
    private static SQLiteDatabase mDataBase;
    private static CarDBManager sInstance = null;

    /**
     * Preferences key read in createDataBase with a default of 1; its value is only logged.
     */
    private static final String SP_KEY_DB_VER = "db_ver";

    /**
     * mDB_PATH must be switched before createDataBase so the existence check and the copy use the
     * folder that openDataBase later opens; an IOException is printed and the instance is still
     * returned.
     */
    private CarDBManager(int type_idx){

        super(TPMSMainActivity.getContext(), mDB_NAME_ASSETS, null, type_idx);
        try {
            mDB_NAME = mDB_NAME_ASSETS;
            mDB_VERSION = type_idx;
            if(mDB_VERSION != 1) mDB_PATH = mDB_PATH_NEW;
            createDataBase();
            openDataBase();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Lazily builds the single instance; while one exists, type_idx is ignored, so a different
     * version only takes effect after close() clears sInstance.
     */
    public static CarDBManager instance(int type_idx) {
        if (sInstance == null) {
            Log.d(TAG, "Assign new CarDBManager  " + type_idx );
            sInstance = new CarDBManager(type_idx);
        }
        return sInstance;
    }

    /**
     * The schema comes entirely from the copied file; nothing is created here.
     */
    public void onCreate(SQLiteDatabase db){
    }

    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion){
    }

    /**
     * If the probe finds a file, the file at the context's database path is deleted and the copy
     * runs only when that delete succeeds; if no file is found, the copy runs directly.
     * getReadableDatabase is called first so the helper creates its database file and folder
     * before copyDataBase writes mDB_PATH + mDB_NAME. Copy failures become an Error, which the
     * constructor's IOException handler does not catch.
     */
    private void createDataBase() throws IOException{
        boolean mDataBaseExist = checkDataBase();
        Log.d(TAG, "createDataBase " + mDataBaseExist);
        if(mDataBaseExist)
        {
            Log.d(TAG, "database already exist ");
            // Read only for the log; it does not change which branch runs.
            int mVersion = PreferenceManager.getDefaultSharedPreferences(TPMSMainActivity.getContext()).getInt(SP_KEY_DB_VER, 1);
            Log.i(TAG, "old database version " + mVersion);
            File dbFile = TPMSMainActivity.getContext().getDatabasePath(mDB_NAME);
            if (!dbFile.delete()) {
                Log.i(TAG, "Unable to update database");
            }else{
                Log.i(TAG, "revise the database");
                this.getReadableDatabase();
                try {
                    copyDataBase(mDB_VERSION);
                } catch (IOException mIOException) {
                    throw new Error("Error copying database " + mIOException.getMessage());
                }
            }

        }else {
            this.getReadableDatabase();
            try {
                copyDataBase(mDB_VERSION);
            } catch (IOException mIOException) {
                throw new Error("Error copying database");
            }
        }

    }

    /**
     * True only when the file exists and opens read-write; a missing file returns false early, and
     * an open failure is logged and also gives false.
     */
    private boolean checkDataBase(){
        SQLiteDatabase checkDB = null;
        try{
            String myPath = mDB_PATH + mDB_NAME;
            Log.d(TAG, "checkDataBase " + myPath );
            File Dbfile = new File(myPath);
            if(!Dbfile.exists()){
                Log.d(TAG, "checkDataBase " + myPath + " not exist!");
                return false;
            }
            checkDB = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READWRITE);
        }catch(SQLiteException mSQLiteException){
            Log.d(TAG, "checkDataBase database doesn't exist yet.");
        }
        // The probe connection is closed so it is not left open while the file is deleted or
        // overwritten.
        if(checkDB != null){ checkDB.close(); }
        return checkDB != null ? true : false;
    }

    /**
     * Overwrites mDB_PATH + mDB_NAME in 1024-byte chunks and records type_idx in mDB_VERSION,
     * which openDataBase later reads to choose its path. The asset is always opened first and
     * closed again when the temporary file is the source.
     */
    public void copyDataBase(int type_idx) throws IOException{
        Log.d(TAG, "copyDataBase " + type_idx );

        mDB_VERSION = type_idx;
        InputStream mInput = TPMSMainActivity.getContext().getAssets().open(mDB_NAME_ASSETS);
        String outFileName = mDB_PATH + mDB_NAME;
        File file_new = new File(mDB_PATH_NEW, mDB_NAME_TMP);
        // Versions other than 1 are copied from the downloaded temporary file instead of the asset
        if (type_idx != 1) {
            mInput.close();
            mInput = new FileInputStream(file_new);
        }

        OutputStream mOutput = new FileOutputStream(outFileName);
        byte[] mBuffer = new byte[1024];
        int mLength;
        // read returns -1 at end of stream, which ends the loop.
        while ((mLength = mInput.read(mBuffer))>0){
            mOutput.write(mBuffer, 0, mLength);
        }
        mOutput.flush();
        mOutput.close();
        mInput.close();
    }

    public void openDataBase() throws SQLException{

        // Default path is where copyDataBase wrote; the branch below uses the context's database
        // path instead on API levels above 26 when the version is 1.
        String mPath = mDB_PATH + mDB_NAME;
        // Version 2 is opened where copyDataBase wrote it.
        if(Build.VERSION.SDK_INT > 26 && mDB_VERSION == 1){
            mPath = TPMSMainActivity.getContext().getDatabasePath(mDB_NAME).getPath();
        }

        // An SQLiteException here propagates out of the constructor, since only IOException is
        // caught there.
        mDataBase = SQLiteDatabase.openDatabase(mPath, null, SQLiteDatabase.OPEN_READWRITE);
        Log.d(TAG, "openDataBase " + mDataBase);
    }

    @Override
    public synchronized void close() {
        Log.d(TAG, "close ");
        if(mDataBase != null) mDataBase.close();
        sInstance = null;
        super.close();
    }

    /**
     * One label per distinct OrangeESensorPartNo for the given SensorIdx, because the part number
     * is the GROUP BY column and cursor index 2; an empty list when nothing matches.
     */
    public List<String> getSensorPartNoLabels(String mSensorIdx) {
        List<String> labels = new ArrayList<>();

        String[] columns = {"_id", "SensorIdx", "OrangeESensorPartNo"};
        String idx_col = "SensorIdx";
        String group_col = "OrangeESensorPartNo";

        Cursor cursor = mDataBase.query(TABLE_SENSORTYPE, columns, idx_col + "=?", new String[]{mSensorIdx}, group_col, null, null);
        // Sensor type
        if (cursor.moveToFirst()) {
            do {
                labels.add(cursor.getString(2));
            } while (cursor.moveToNext());
        }
        // closing connection
        cursor.close();

        // returning labels
        return labels;
    }

    public List<String> getManfLabels() {
        List<String> labels = new ArrayList<>();
        // manufacturer is selected twice and index 1 read; GROUP BY makes names distinct and ORDER
        // BY sorts them.
        String selectQuery = "SELECT manufacturer, manufacturer FROM CarModel GROUP BY manufacturer ORDER BY manufacturer";
        Cursor cursor = mDataBase.rawQuery(selectQuery, null);
        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                labels.add(cursor.getString(1));
            } while (cursor.moveToNext());
        }
        // closing connection
        cursor.close();

        // returning labels
        return labels;
    }

    /**
     * Distinct models of one manufacturer via GROUP BY model; no ORDER BY is passed, so the order
     * is whatever SQLite returns.
     */
    public List<String> getModelLabels(String mManf) {
        List<String> labels = new ArrayList<>();

        String[] columns = {"_id", "manufacturer", "model"};
        String manf_col = "manufacturer";
        String group_col = "model";

        Cursor cursor = mDataBase.query(TABLE_CARMODEL, columns, manf_col + "=?", new String[]{mManf}, group_col, null, null);

        if (cursor.moveToFirst()) {
            do {
                labels.add(cursor.getString(2));
            } while (cursor.moveToNext());
        }

        cursor.close();

        return labels;
    }

    /**
     * Years are read as strings, so they can be passed unchanged as selection arguments to
     * getSubModelLabels and the lookups after it.
     */
    public List<String> getYearLabels(String mManf, String mModel) {

        List<String> labels = new ArrayList<>();

        String[] columns = {"_id", "manufacturer", "model", "year"};
        String group_col = "year";
        String[] check_col = new String[] { mManf, mModel};

        Cursor cursor = mDataBase.query(TABLE_CARMODEL, columns, "manufacturer=? and model=?",check_col, group_col, null, null);

        if (cursor.moveToFirst()) {
            do {
                labels.add(cursor.getString(3));
            } while (cursor.moveToNext());
        }

        cursor.close();

        return labels;
    }

    /**
     * Distinct submodels for one manufacturer, model and year; cursor index 4 is submodel.
     */
    public List<String> getSubModelLabels(String mManf, String mModel, String mYear) {
        List<String> labels = new ArrayList<>();

        String[] columns = {"_id", "manufacturer", "model", "year", "submodel"};
        String group_col = "submodel";

        String[] check_col = new String[]{mManf, mModel, mYear};

        Cursor cursor = mDataBase.query(TABLE_CARMODEL, columns, "manufacturer=? and model=? and year=?", check_col, group_col, null, null);

        if (cursor.moveToFirst()) {
            do {
                labels.add(cursor.getString(4));
            } while (cursor.moveToNext());
        }

        cursor.close();

        return labels;
    }

    /**
     * No grouping, so each matching row adds two entries, front then rear: two rows give [f1, r1,
     * f2, r2]. Empty when no row matches.
     */
    public List<Integer> getTireLabels(String mManf, String mModel, String mYear, String mSubModel) {
        List<Integer> labels = new ArrayList<>();

        String[] columns = {"_id", "manufacturer", "model", "year", "submodel", "ftire", "rtire"};

        String[] check_col = new String[]{mManf, mModel, mYear, mSubModel};

        Cursor cursor = mDataBase.query(TABLE_CARMODEL, columns, "manufacturer=? and model=? and year=? and submodel=?",
                check_col, null, null, null);

        if (cursor.moveToFirst()) {
            do {
                labels.add(cursor.getInt(5));
                labels.add(cursor.getInt(6));
            } while (cursor.moveToNext());
        }

        cursor.close();

        return labels;
    }

    /**
     * One SensorIdx per matching row; when none match the list holds a single 0, so it is never
     * empty.
     */
    public List<Integer> getSensorIdxLabels(String mManf, String mModel, String mYear, String mSubModel) {
        List<Integer> labels = new ArrayList<>();

        String[] columns = {"_id", "manufacturer", "model", "year", "submodel", "SensorIdx"};

        String[] check_col = new String[]{mManf, mModel, mYear, mSubModel};

        Cursor cursor = mDataBase.query(TABLE_CARMODEL, columns, "manufacturer=? and model=? and year=? and submodel=?",
                check_col, null, null, null);

        if (cursor.moveToFirst()) {
            do {
                labels.add(cursor.getInt(5));
            } while (cursor.moveToNext());
        } else {
            labels.add(0);
        }

        cursor.close();

        return labels;
    }

    /**
     * Reads the response one byte at a time into a ByteArrayBuffer that starts at 50 bytes and
     * grows, then writes it to the app-private file db_name.s3db, replacing any earlier one.
     * Returns true only after that write finishes; any exception is logged and gives false. Only
     * the network stream is closed in finally.
     */
    static public boolean downloadDatabase(Context context) {
        boolean result = false;
        InputStream is = null;
        try {
            URL url = new URL("http://some-url.com/db/db_name.s3db");
            URLConnection ucon = url.openConnection();

            is = ucon.getInputStream();
            BufferedInputStream bis = new BufferedInputStream(is);

            ByteArrayBuffer baf = new ByteArrayBuffer(50);
            int current = 0;
            while ((current = bis.read()) != -1) {
                baf.append((byte) current);
            }

            FileOutputStream fos = context.openFileOutput("db_name.s3db", Context.MODE_PRIVATE);
            fos.write(baf.toByteArray());
            fos.close();

            result = true;
        } catch (IOException e) {
            Log.e(TAG, "downloadDatabase Error: ", e);
        } catch (NullPointerException e) {
            Log.e(TAG, "downloadDatabase Error: ", e);
        } catch (Exception e) {
            Log.e(TAG, "downloadDatabase Error: ", e);
        } finally {
            try {
                if (is != null) {
                    is.close();
                }
            } catch (IOException e) {
                Log.e(TAG, "failed to close the download");
            }
        }

        return result;
    }

    /**
     * Closes both the helper's connection and mDataBase before overwriting, then copies the
     * privately saved db_name.s3db that downloadDatabase writes over mDB_PATH + mDB_NAME. The
     * input is opened before the output, so a missing download file leaves the existing database
     * untruncated; openDataBase runs even after a failed copy.
     */
    public void copyServerDatabase(Context mContext) {
        this.getReadableDatabase().close();
        if(mDataBase != null) mDataBase.close();
        InputStream is = null;
        OutputStream os = null;

        try {
            is = mContext.openFileInput("db_name.s3db");
            os = new FileOutputStream(mDB_PATH + mDB_NAME);
            copyFile(os, is);
        } catch (Exception e) {
            Log.e(TAG, "Server Database was not found - did it download correctly?", e);
        } finally {
            try {
                if (os != null) {
                    os.close();
                }
                if (is != null) {
                    is.close();
                }
            } catch (IOException e) {
                Log.e(TAG, "failed to close databases");
            }
        }
        openDataBase();
    }

    /**
     * Copies until read returns -1 and flushes, but closes neither stream; the caller closes them.
     */
    public void copyFile(OutputStream os, InputStream is)
            throws IOException {
        byte[] mBuffer = new byte[1024];
        int mLength;
        while ((mLength = is.read(mBuffer))>0){
            os.write(mBuffer, 0, mLength);
        }
        os.flush();
    }
}
