/*
 * Fixes the SQLite database name and version for its subclasses and builds the one offline meter
 * reading table on first creation. Subclasses inherit both the schema and the upgrade path.
 */
package com.ralvibex.glideutilities.sqlite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 *
 * CommonHelper is the class which extends the SQLiteOpenHelper class.
 * This class provides all the table names and database creation String.
 *
 */
public abstract class  CommonHelper extends SQLiteOpenHelper {

    public static final String DATABASE_NAME = "ca_glide_db.db";
    /**
     * SQLiteOpenHelper compares this number with the version stored in the database file and calls
     * onUpgrade when this one is higher.
     */
    public static final int DATABASE_VERSION = 1;

    public static final String TABLE_OFFLINE_METER_READING = "offline_meter_reading";
    public static final String COL_METER_READING_SERVICE = "col_service";
    public static final String COL_METER_READING_DATE = "col_date";
    public static final String COL_METER_READING_HOUSE_ID = "col_house_id";
    public static final String COL_METER_READING = "col_reading";
    public static final String COL_METER_READING2 = "col_reading2";


    public CommonHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        // The _id column is an autoincrement primary key, so each inserted row gets a new id. That
        // id is what a row is later found and deleted by.
        String sql_offline_meter = "create table if not exists "+TABLE_OFFLINE_METER_READING+" ("
                +"_id integer primary key autoincrement,"
                +COL_METER_READING_SERVICE+" TEXT,"
                +COL_METER_READING_DATE+" TEXT,"
                +COL_METER_READING_HOUSE_ID+" integer,"
                +COL_METER_READING+" TEXT,"
                +COL_METER_READING2+" TEXT"+")";

        sqLiteDatabase.execSQL(sql_offline_meter);
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        // Creation uses "if not exists", so running it on upgrade leaves an existing table and its
        // rows as they are.
        onCreate(sqLiteDatabase);
    }
}
