/*
 * Opens an existing SQLite file, CarDBTmp.db under a "files" folder in external storage, directly
 * rather than through the helper's create and upgrade path. The constructor stores the context in
 * a static field, builds the path, then calls the overridden getWritableDatabase, which returns
 * the cached connection while it is open and otherwise opens the file, wrapping any failure in an
 * SQLiteException.
 */
package com.orange.P458;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

public class Database extends SQLiteOpenHelper {
    private static final int DATABASE_VERSION = 1;
    private static final String DATABASE_NAME = "CarDBTmp";

    private static Context mContext = null;
    private SQLiteDatabase db;
    private String DATABASE_PATH = null; //this is the place for the database file on your Android Device


    public Database(Context context){
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        mContext = context;
        DATABASE_PATH = getDatabaseFolder() + DATABASE_NAME + ".db";
        db = this.getWritableDatabase();
    }

    /**
     * Reads the static mContext, so a Database must have been constructed first.
     */
    public static String getDatabaseFolder(){
        return mContext.getExternalFilesDir(null).getAbsolutePath() + "/files/";
    }

    public void onCreate(SQLiteDatabase db){
    }


    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion){
    }

    @Override public synchronized SQLiteDatabase getWritableDatabase() {
        SQLiteDatabase checkDB = null;

        try {
            if(db != null && db.isOpen()) return db;

            checkDB = SQLiteDatabase.openDatabase(DATABASE_PATH, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
        }
        catch (Exception e)
        {
            throw new SQLiteException("Cannot open " + DATABASE_PATH, e);
        }

        return checkDB;
    }

    @Override
    public synchronized void close() {
        if(db != null) {
            db.close();
            db = null;
        }
        super.close();
    }

}
