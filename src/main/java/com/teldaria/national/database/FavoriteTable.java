/*
 * Defines the favorite locations table and converts the legacy FAVORITES table into it. onCreate
 * builds the table for a fresh install. onUpgrade calls migrateLegacyFavorites only when the
 * stored version is below 13. That method creates the same table, copies each legacy row that
 * passes its emptiness checks, turns the stored integer coordinates into doubles through
 * Utils.convertIntLegacyLatLngToDouble, and then drops FAVORITES.
 */
package com.teldaria.national.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.teldaria.national.common.Utils;

public class FavoriteTable {
    private static final String TAG = FavoriteTable.class.getSimpleName();
    public static final String TABLE = "favorite";

    public static final String ID = "_id";
    public static final String LOCATION_ID = "location_id";
    public static final String LOCATION_NAME = "location_name";
    public static final String LOCATION_ADDRESS = "location_address";
    public static final String LOCATION_COUPON = "location_coupon";
    public static final String LOCATION_PARENT_COMPANY_ID = "location_parent_company_id";
    public static final String LOCATION_LAT = "location_lat";
    public static final String LOCATION_LNG = "location_lng";

    /**
     * LOCATION_ID is not null and unique, so a location can be a favorite at most once.
     * migrateLegacyFavorites repeats the same column list.
     */
    public static void onCreate(SQLiteDatabase db) {
        String qry = "create table " + TABLE + "(" + ID
                + " integer primary key autoincrement, "
                + LOCATION_ID + " long not null unique, "
                + LOCATION_LAT + " real, "
                + LOCATION_LNG + " real, "
                + LOCATION_NAME + " text, "
                + LOCATION_ADDRESS + " text, "
                + LOCATION_COUPON + " integer, "
                + LOCATION_PARENT_COMPANY_ID + " integer "
                + ");";

        db.execSQL(qry);
        Log.d(TAG, "Favorite Table Created");

    }

    public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.w(FavoriteTable.class.getName(), "Upgrading favorite table from version " + oldVersion + " to "
                + newVersion);

        if (oldVersion < newVersion) {
            // For example, an upgrade from 12 to 15 converts the legacy table, while an upgrade
            // from 13 or later leaves favorites untouched.
            if (oldVersion < 13) {
                migrateLegacyFavorites(db);
            }
        }

    }

    /**
     * Copies legacy FAVORITES rows into the favorite table in one transaction. Any exception is
     * thrown on, so the whole upgrade rolls back (the create, the inserts and the drop with it) and
     * the database keeps its old version. A repeated relatedparkingid breaks the unique constraint;
     * SQLiteDatabase.insert then returns -1 instead of throwing, so only the first copy is kept.
     */
    private static void migrateLegacyFavorites(SQLiteDatabase db) {
        db.beginTransaction();
        Cursor cur = null;
        try {
            String qry = "create table " + TABLE + "(" + ID
                    + " integer primary key autoincrement, "
                    + LOCATION_ID + " long not null unique, "
                    + LOCATION_LAT + " real, "
                    + LOCATION_LNG + " real, "
                    + LOCATION_NAME + " text, "
                    + LOCATION_ADDRESS + " text, "
                    + LOCATION_COUPON + " integer, "
                    + LOCATION_PARENT_COMPANY_ID + " integer " + ");";

            db.execSQL(qry);

            // Reads every legacy row; the new table is filled one row at a time so the coordinates
            // can be converted in Java before insert.
            cur = db.query("FAVORITES", null, null, null, null, null, null);
            while (cur.moveToNext()) {
                String relatedparkingid = cur.getString(cur.getColumnIndex("relatedparkingid"));
                String parkingName = cur.getString(cur.getColumnIndex("parkingName"));
                String parkingAddress = cur.getString(cur.getColumnIndex("parkingAddress"));
                int latitudeY = cur.getInt(cur.getColumnIndex("latitudeY"));
                int longitudeX = cur.getInt(cur.getColumnIndex("longitudeX"));
                if (!Utils.isNullOrEmpty(relatedparkingid) && !Utils.isNullOrEmpty(parkingName)
                        && !Utils.isNullOrEmpty(parkingAddress) && !Utils.isNullOrEmpty(String.valueOf(latitudeY))
                        && !Utils.isNullOrEmpty(String.valueOf(longitudeX))) {
                    ContentValues values = new ContentValues();
                    // The id is stored from its text form. The column's declared type long gives
                    // it INTEGER affinity, so numeric text is kept as an integer and the unique
                    // check compares numbers.
                    values.put(FavoriteTable.LOCATION_ID, relatedparkingid);
                    values.put(FavoriteTable.LOCATION_NAME, parkingName);
                    values.put(FavoriteTable.LOCATION_ADDRESS, parkingAddress);
                    double latD = Utils.convertIntLegacyLatLngToDouble(latitudeY);
                    double longD = Utils.convertIntLegacyLatLngToDouble(longitudeX);
                    values.put(FavoriteTable.LOCATION_LAT, latD);
                    values.put(FavoriteTable.LOCATION_LNG, longD);
                    // Every migrated row gets the same parent company id, 3; no legacy column is
                    // read for it.
                    values.put(FavoriteTable.LOCATION_PARENT_COMPANY_ID, 3);
                    Log.i(TAG, "int, int: " + latitudeY + "," + longitudeX);
                    Log.i(TAG, "double, double: " + latD + "," + longD);
                    db.insert(FavoriteTable.TABLE, null, values);
                }
            }
            db.execSQL("DROP TABLE IF EXISTS FAVORITES");
            db.setTransactionSuccessful();
            Log.i(TAG, "Upgraded from 1 to 13 successfully");
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        } finally {
            // The cursor is closed before endTransaction on every path; it is null if the create
            // or the query threw.
            if (cur != null) cur.close();
            db.endTransaction();
        }

    }

}
