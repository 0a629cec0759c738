/*
 * Moves the newest WHEREPARKED row into the "MyPrefs" shared preferences during an upgrade and
 * then drops the table. Coordinates are read as text, parsed as ints and passed through
 * Utils.convertIntLegacyLatLngToDouble before being stored as strings. areParkingDetailsComplete
 * decides whether anything is copied.
 */
package com.teldaria.national.database.legacy;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.teldaria.national.common.Utils;
import com.teldaria.national.database.FavoriteTable;

public class WhereIParkedTable {
    public static final String LEGACY_TABLE = "WHEREPARKED";

    public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion, Context context) {
        Log.w(FavoriteTable.class.getName(),
                "Upgrading WHERE I PARKED TABLE from version " + oldVersion + " to " + newVersion);
        // Applies to stored versions 12 and below; for later versions the method returns without
        // touching the table.
        if (oldVersion <= 12) {
            Cursor cursor = db.query(LEGACY_TABLE, null, null, null, null, null, " id DESC ", "1");
            // only the most recent record is migrated
            if (cursor != null && cursor.moveToNext()) {
                String latitude = cursor.getString(cursor.getColumnIndex("latitudeY"));
                String longitude = cursor.getString(cursor.getColumnIndex("longitudeX"));
                String parkingId = cursor.getString(cursor.getColumnIndex("relatedParkingId"));
                String parkingName = cursor.getString(cursor.getColumnIndex("relatedParkingName"));
                String notes = cursor.getString(cursor.getColumnIndex("notes"));
                // Notes are not checked, so they are written even when null or empty; the other
                // four values must all be non-empty for anything to be written.
                if (areParkingDetailsComplete(latitude, longitude, parkingId, parkingName)) {
                    SharedPreferences sharedPreferences =
                            context.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    // Integer.parseInt throws NumberFormatException on text that is not a whole
                    // number, and that exception leaves this method before the table is dropped.
                    editor.putString("WHEREIPARKED_LAT", String.valueOf(Utils.convertIntLegacyLatLngToDouble(Integer.parseInt(latitude))));
                    editor.putString("WHEREIPARKED_LNG", String.valueOf(Utils.convertIntLegacyLatLngToDouble(Integer.parseInt(longitude))));
                    editor.putString("WHEREIPARKED_LOCATION_ID", parkingId);
                    editor.putString("WHEREIPARKED_LOCATION_NAME", parkingName);
                    editor.putString("WHEREIPARKED_NOTES", notes);
                    editor.commit();
                }
            }
            // The table is dropped whether or not a row was copied, and the uid column is not
            // carried over.
            db.execSQL("DROP TABLE IF EXISTS " + LEGACY_TABLE);
            cursor.close();
        }
    }

    private static boolean areParkingDetailsComplete(String latitude, String longitude,
                                                 String parkingId, String parkingName) {
        return !Utils.isNullOrEmpty(latitude) &&
                !Utils.isNullOrEmpty(longitude) &&
                !Utils.isNullOrEmpty(parkingId) &&
                !Utils.isNullOrEmpty(parkingName);
    }
}
