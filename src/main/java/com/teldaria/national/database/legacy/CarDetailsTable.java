/*
 * Moves the newest row of the CARDETAILS table into the "MyPrefs" shared preferences during an
 * upgrade and then drops the table. It can also create the table with one inserted row. onUpgrade
 * needs a Context only to reach the preferences, and areCarDetailsComplete decides whether the row
 * is copied at all.
 */
package com.teldaria.national.database.legacy;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.teldaria.national.common.Utils;
import com.teldaria.national.database.FavoriteTable;

public class CarDetailsTable {

    public static final String LEGACY_TABLE = "CARDETAILS";

    public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion, Context context) {
        Log.w(FavoriteTable.class.getName(),
                "Upgrading "+LEGACY_TABLE+" TABLE from version " + oldVersion + " to " + newVersion);
        // Runs for stored versions up to and including 12, which is the helper's DATABASE_VERSION;
        // for newer versions the table is left alone.
        if (oldVersion <= 12) {
            Cursor cursor = db.query(LEGACY_TABLE, null, null, null, null, null, " id DESC ", "1");
            // only the most recent record is migrated
            if (cursor != null && cursor.moveToNext()) {
                String carType = cursor.getString(cursor.getColumnIndex("carType"));
                String carColor = cursor.getString(cursor.getColumnIndex("carColor"));
                String licensePlate = cursor.getString(cursor.getColumnIndex("licensePlate"));
                String contactNumber = cursor.getString(cursor.getColumnIndex("contactNumber"));
                // Copying is all or nothing: if any of the four values is null or empty, no
                // preference is written.
                if (areCarDetailsComplete(carColor, carType, licensePlate, contactNumber)) {
                    SharedPreferences sharedPreferences =
                            context.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putString("TEX_N_GO_CAR_COLOR", carColor);
                    editor.putString("TEX_N_GO_CAR_TYPE", carType);
                    editor.putString("TEX_N_GO_CONTACT_NUMBER", contactNumber);
                    editor.putString("TEX_N_GO_LICENSE_PLATE", licensePlate);
                    // commit writes synchronously, so the values are stored before the table they
                    // came from is dropped below.
                    editor.commit();
                }
            }
            // The table is dropped whether or not a row was found or copied, and the uid column is
            // not carried over.
            db.execSQL("DROP TABLE IF EXISTS " + LEGACY_TABLE);
            cursor.close();
        }
    }

    private static boolean areCarDetailsComplete(String carColor, String carType,
                                                 String licensePlate, String contactNumber) {
        return !Utils.isNullOrEmpty(carColor) &&
                !Utils.isNullOrEmpty(carType) &&
                !Utils.isNullOrEmpty(licensePlate) &&
                !Utils.isNullOrEmpty(contactNumber);
    }

    /**
     * Creates the table only if it is absent, then inserts one row with id 1; id is not a primary
     * key, so each call adds another row.
     */
    public static void onCreate(SQLiteDatabase database) {
        database.execSQL(LegacySpDatabaseHelper.sqlCreateCarDetailsTable);

        ContentValues values = new ContentValues();
        values.put("id", 1);
        values.put("carType", "Truck");
        values.put("carColor", "blue");
        values.put("licensePlate", "123");
        values.put("contactNumber", "333");
        database.insert(LEGACY_TABLE, null, values);

    }
}
