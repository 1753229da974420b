/*
 * Keeps meter readings in the offline table and turns them back into objects. addMeterReading
 * writes one reading as a row. getAllReadings reads every row back, choosing the reading subclass
 * from the stored service text. deleteReading and truncateTable remove rows by _id or all at once.
 * Each method opens the database through getWritableDatabase, which creates the table through
 * onCreate on first use.
 */
package com.ralvibex.glideutilities.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ralvibex.glideutilities.jackson.tenant.dashboard.ElectricityReading;
import com.ralvibex.glideutilities.jackson.tenant.dashboard.GasReading;
import com.ralvibex.glideutilities.jackson.tenant.dashboard.MeterReading;
import com.ralvibex.glideutilities.jackson.tenant.dashboard.WaterReading;

import java.util.ArrayList;
import java.util.List;

public class TableMeterReading extends CommonHelper{
    public TableMeterReading(Context context) {
        super(context);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        super.onCreate(sqLiteDatabase);
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        super.onUpgrade(sqLiteDatabase, oldVersion, newVersion);
    }


    /**
     * adds the meter reading
     * @param meterReading
     * @return
     */
    public long addMeterReading(MeterReading meterReading){
        // Stays -1 when the reading text is null, or when opening or inserting throws, so a caller
        // can test for -1 to see that nothing was stored.
        long res = -1;
        if(meterReading.getReading() != null) {
            ContentValues contentValues = new ContentValues();
            contentValues.put(COL_METER_READING_SERVICE, meterReading.getService());
            contentValues.put(COL_METER_READING, meterReading.getReading());
            contentValues.put(COL_METER_READING2, meterReading.getReading2());
            contentValues.put(COL_METER_READING_DATE, meterReading.getDate());
            // The house id comes from getId() and is read back through setId() in getAllReadings.
            contentValues.put(COL_METER_READING_HOUSE_ID, meterReading.getId());
            // Exceptions from opening the database or inserting are caught here, so they surface
            // only as the -1 result.
            try{
            SQLiteDatabase db = getWritableDatabase();
            res = db.insert(TABLE_OFFLINE_METER_READING, null, contentValues);
            }catch (Exception ignored){

            }
        }

        return res;
    }

    /**
     *
     * @return the list of all meter readings
     */
    public List<MeterReading> getAllReadings(){
        List<MeterReading> list = null;
        SQLiteDatabase db = getWritableDatabase();

        String sql = "SELECT * FROM "+TABLE_OFFLINE_METER_READING;


        Cursor cursor = db.rawQuery(sql, new String[]{});

        // moveToFirst is false on an empty table, so the else branch still returns an empty list
        // rather than null.
        if(cursor.moveToFirst()){
            list = new ArrayList<>();
            do{
                String service = cursor.getString(cursor.getColumnIndex(COL_METER_READING_SERVICE));
                MeterReading meterReading ;
                // Maps the stored service text to a subclass. "electricity" gives
                // ElectricityReading, "gas" gives GasReading, and any other value gives
                // WaterReading.
                if(service.equals("electricity")){
                   meterReading = new ElectricityReading();
                }else if(service.equals("gas")){
                     meterReading = new GasReading();
                }else {
                     meterReading = new WaterReading();
                }
                // The row's autoincrement _id becomes the readingId, which is the value
                // deleteReading expects.
                meterReading.setReadingId(cursor.getInt(cursor.getColumnIndex("_id")));
                meterReading.setId(cursor.getLong(cursor.getColumnIndex(COL_METER_READING_HOUSE_ID)));
                meterReading.setDate(cursor.getString(cursor.getColumnIndex(COL_METER_READING_DATE)));
                meterReading.setService(service);
                meterReading.setReading(cursor.getString(cursor.getColumnIndex(COL_METER_READING)));
                meterReading.setReading2(cursor.getString(cursor.getColumnIndex(COL_METER_READING2)));

                list.add(meterReading);
            }while (cursor.moveToNext());
        }else {
            list = new ArrayList<>();
        }
        // The cursor is closed only after every row has been copied into the list.
        cursor.close();

        return list;
    }

    /**
     * deletes the reading with the given id
     * @param readingId
     * @return
     */
    public boolean deleteReading(long readingId){
        SQLiteDatabase db = getWritableDatabase();
        // The id is bound as text, so a readingId of 7 matches the row whose _id is "7".
        return db.delete(TABLE_OFFLINE_METER_READING, "_id=?", new String[]{readingId+""}) != -1;
    }

    /**
     * deletes all stored readings
     * @return
     */
    public boolean truncateTable(){
        SQLiteDatabase db = getWritableDatabase();
        // A null where clause removes every row while the table itself remains.
        return db.delete(TABLE_OFFLINE_METER_READING, null, null) != -1;
    }
}
