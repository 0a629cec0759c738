/*
 * Defines the coupon table's column names and schema, and brings older coupon data up to that
 * schema during upgrades. onCreate builds the table on a fresh install. onUpgrade picks up to
 * three steps from oldVersion: migrateLegacyCoupons rebuilds the legacy COUPONS table,
 * migrateCouponsTo13 copies its unexpired, complete rows into coupon and drops it, and
 * upgrade_14_to_15 adds the entrance column. The copy relies on isValidLegacyCoupon, which rejects
 * rows through isExpired and a set of required fields. Every step works on the database the caller
 * passes in and keeps no state besides the static date format isExpired parses with.
 */
package com.teldaria.national.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.teldaria.national.common.Utils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class CouponTable {
    private static final String TAG = CouponTable.class.getSimpleName();
    public static final String TABLE = "coupon";
    public static final String ID = "_id";
    public static final String BARCODE = "barcode";
    public static final String BARCODE_IMAGE = "barcode_image";
    public static final String CREATED_DATE = "created_date";
    public static final String ACTIVATED_DATE = "activated_date";
    public static final String EXPIRATION_DATE = "expiration_date";
    public static final String CONDITIONS = "conditions";
    public static final String LOCATION_ID = "location_id";
    public static final String LOCATION_NAME = "location_name";
    public static final String LOCATION_ADDRESS = "location_address";
    public static final String LOCATION_ADDRESS_1 = "location_address_1";
    public static final String LOCATION_ADDRESS_2 = "location_address_2";
    public static final String LOCATION_ENTRANCE = "location_entrance";
    public static final String CITY_NAME = "city_name";
    public static final String LOCATION_LAT = "location_lat";
    public static final String LOCATION_LNG = "location_lng";
    public static final String LOCATION_PARENT_COMPANY_ID = "location_parent_company_id";
    /**
     * Prefix forms of the numbered price columns: appending a digit from 1 to 5 gives the names
     * declared below, so price_title_ plus 3 gives price_title_3.
     */
    public static final String PRICE_TITLE_ = "price_title_";
    public static final String PRICE_ = "price_";
    public static final String PRICE_TITLE_1 = "price_title_1";
    public static final String PRICE_TITLE_2 = "price_title_2";
    public static final String PRICE_TITLE_3 = "price_title_3";
    public static final String PRICE_TITLE_4 = "price_title_4";
    public static final String PRICE_TITLE_5 = "price_title_5";
    public static final String PRICE_1 = "price_1";
    public static final String PRICE_2 = "price_2";
    public static final String PRICE_3 = "price_3";
    public static final String PRICE_4 = "price_4";
    public static final String PRICE_5 = "price_5";
    //Legacy coupons table creation string
    static String createLegacyTableSql = "CREATE TABLE IF NOT EXISTS COUPONS (id INTEGER"
            + ", barCode TEXT, barCodepng TEXT"
            + ",relaedparkingid INTEGER"
            + ",uid INTEGER,userId TEXT,parkingName TEXT,parkingAddress TEXT,parkingEntrace TEXT"
            + ",\tflatitudeY REAL,flongitudeX REAL,couponConditions TEXT,createdDate TEXT,orinalExpireDate TEXT"
            + ",usedDate TEXT,expiredDate TEXT,deletedDate TEXT,priceTitle1 TEXT,priceTitle2 TEXT,priceTitle3 TEXT"
            + ",priceTitle4 TEXT,priceTitle5 TEXT,priceValue1 TEXT,priceValue2 TEXT"
            + ",priceValue3 TEXT,priceValue4 TEXT,priceValue5 TEXT)";


    /**
     * Shared parser for the legacy month/day/year text that isExpired reads; SimpleDateFormat uses
     * the device's default time zone, so a legacy time is read as local time.
     */
    private static DateFormat dateFormat = new SimpleDateFormat(
            "MM/dd/yyyy HH:mm:ss");

    private static DateFormat dateTimeFormat = new SimpleDateFormat(
            "yyyy-mm-dd HH:mm:ss");

    /**
     * Creates the coupon table for a fresh install, with the same column list that
     * migrateCouponsTo13 writes, so fresh and upgraded databases start from one schema.
     * CREATED_DATE falls back to SQLite's local current time when an insert leaves it out. The
     * declared type long gives LOCATION_ID INTEGER affinity, and the blob column stores values as
     * given.
     */
    public static void onCreate(SQLiteDatabase db) {
        String qry = "create table " + TABLE + "(" + ID
                + " integer primary key autoincrement, "
                + BARCODE + " text, "
                + BARCODE_IMAGE + " blob, "
                + CONDITIONS + " text, "
                + CREATED_DATE + " datetime default (datetime('now','localtime')), "
                + ACTIVATED_DATE + " datetime, "
                + EXPIRATION_DATE + " datetime, "
                + LOCATION_ID + " long, "
                + LOCATION_NAME + " text, "
                + LOCATION_ADDRESS + " text, "
                + LOCATION_ADDRESS_1 + " text, "
                + LOCATION_ADDRESS_2 + " text, "
                + LOCATION_ENTRANCE + " text, "
                + CITY_NAME + " text, "
                + LOCATION_LAT + " REAL, "
                + LOCATION_LNG + " REAL, "
                + LOCATION_PARENT_COMPANY_ID + " integer, "
                + PRICE_TITLE_1 + " text, "
                + PRICE_TITLE_2 + " text, "
                + PRICE_TITLE_3 + " text, "
                + PRICE_TITLE_4 + " text, "
                + PRICE_TITLE_5 + " text, "
                + PRICE_1 + " text, "
                + PRICE_2 + " text, "
                + PRICE_3 + " text, "
                + PRICE_4 + " text, "
                + PRICE_5 + " text "
                + ");";
        db.execSQL(qry);
    }

    /**
     * Runs each step whose threshold lies above oldVersion, in ascending order, so later steps can
     * rely on earlier ones. For example, from 11 all three steps run; from 12 the conversion and
     * the column add run; from 13 or 14 only the column add runs.
     */
    public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.w(FavoriteTable.class.getName(), "Upgrading coupon table from version " + oldVersion + " to " + newVersion);
        if (oldVersion < newVersion) { //Make sure oldVersion is less than new current version
            Log.i(TAG, "Upgrading database to version " + newVersion);
            // Must come before migrateCouponsTo13, which reads COUPONS by the column names the
            // rebuilt table declares.
            if (oldVersion < 12) {
                migrateLegacyCoupons(db);
            }
            if (oldVersion < 13) {
                migrateCouponsTo13(db);
            }
            if (oldVersion < 15) {
                upgrade_14_to_15(db);
            }
        }

    }

    /**
     * Rebuilds legacy COUPONS by rename, recreate, copy and drop inside one transaction. Any
     * exception ends the transaction without the success mark and is thrown on, so the whole
     * upgrade rolls back and the database keeps its old version and tables.
     */
    private static void migrateLegacyCoupons(SQLiteDatabase db) {
        try {
            db.beginTransaction();
            // After the rename COUPONS no longer exists, so the IF NOT EXISTS create below makes a
            // fresh table with the legacy column set.
            db.execSQL("ALTER TABLE COUPONS RENAME TO tmp_COUPONS");
            db.execSQL(createLegacyTableSql);
            // Copies only the listed columns, by name. Any other column of the old table is
            // dropped along with it, and a listed column the old table lacks makes this statement
            // throw.
            db.execSQL("INSERT INTO COUPONS(id, barCode, barCodepng" +
                    ", relaedparkingid, uid, userId, parkingName, parkingAddress" +
                    ",parkingEntrace, flatitudeY, flongitudeX, createdDate, orinalExpireDate" +
                    ", usedDate, expiredDate, deletedDate, priceTitle1, priceTitle2, priceTitle3, priceTitle4" +
                    ", priceTitle5, priceValue1, priceValue2, priceValue3, priceValue4, priceValue5) " +
                    "SELECT id, barCode, barCodepng, relaedparkingid, uid, userId, parkingName, " +
                    "parkingAddress,parkingEntrace, flatitudeY, flongitudeX, createdDate," +
                    " orinalExpireDate, usedDate, expiredDate, deletedDate, priceTitle1, priceTitle2," +
                    " priceTitle3, priceTitle4, priceTitle5" +
                    ", priceValue1, priceValue2, priceValue3, priceValue4, priceValue5" +
                    " FROM tmp_COUPONS ");
            db.execSQL("DROP TABLE tmp_COUPONS");
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        } finally {
            db.endTransaction();
        }

    }

    /**
     * The whole conversion is one transaction. One unparseable date or any other failure is thrown
     * on, so the whole upgrade rolls back (the new table, every insert and the drop with it),
     * leaving COUPONS in place and the old version to upgrade from.
     */
    private static void migrateCouponsTo13(SQLiteDatabase db) {
        /*
		 * 1. Create new Coupons database 
		 * 2. For all coupons not expired and has the minimum required fields, create copy in new coupon table
		 * 3. Drop old coupons table
		 */
        db.beginTransaction();
        Cursor cur = null;
        try {
            // Same schema as onCreate; it is created here because this upgrade path replaces
            // COUPONS instead of running onCreate.
            String qry = "create table " + TABLE + "(" + ID
                    + " integer primary key autoincrement, "
                    + BARCODE + " text, "
                    + BARCODE_IMAGE + " blob, "
                    + CONDITIONS + " text, "
                    + CREATED_DATE + " datetime default (datetime('now','localtime')), "
                    + ACTIVATED_DATE + " datetime, "
                    + EXPIRATION_DATE + " datetime, "
                    + LOCATION_ID + " long, "
                    + LOCATION_NAME + " text, "
                    + LOCATION_ADDRESS + " text, "
                    + LOCATION_ADDRESS_1 + " text, "
                    + LOCATION_ADDRESS_2 + " text, "
                    + LOCATION_ENTRANCE + " text, "
                    + CITY_NAME + " text, "
                    + LOCATION_LAT + " REAL, "
                    + LOCATION_LNG + " REAL, "
                    + LOCATION_PARENT_COMPANY_ID + " integer, "
                    + PRICE_TITLE_1 + " text, "
                    + PRICE_TITLE_2 + " text, "
                    + PRICE_TITLE_3 + " text, "
                    + PRICE_TITLE_4 + " text, "
                    + PRICE_TITLE_5 + " text, "
                    + PRICE_1 + " text, "
                    + PRICE_2 + " text, "
                    + PRICE_3 + " text, "
                    + PRICE_4 + " text, "
                    + PRICE_5 + " text "
                    + ");";
            db.execSQL(qry);


            // Reads every column of every legacy row. Rows are filtered one at a time in the loop
            // rather than in SQL, because the expiry test compares parsed dates with the device
            // clock.
            cur = db.query("COUPONS", null, null, null, null, null, null);
            // Parses with the same pattern as isExpired and formats as year-month-day with a
            // 24-hour time. Both formats use the default time zone, so the wall-clock text is
            // carried over and only reordered.
            DateFormat dfLegacy = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
            DateFormat dfIso = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            while (cur.moveToNext()) {
                if (isValidLegacyCoupon(cur)) {
                    ContentValues values = new ContentValues();
                    values.put(CouponTable.BARCODE,
                            cur.getString(cur
                                    .getColumnIndex("barCode")));
                    values.put(CouponTable.BARCODE_IMAGE,
                            cur.getString(cur
                                    .getColumnIndex("barCodepng")));

                    // getInt reads the id as an integer, although isValidLegacyCoupon checked it
                    // as text; a NULL id has already been rejected there.
                    values.put(CouponTable.LOCATION_ID,
                            cur.getInt(cur
                                    .getColumnIndex("relaedparkingid")));
                    values.put(CouponTable.LOCATION_NAME,
                            cur.getString(cur
                                    .getColumnIndex("parkingName")));
                    values.put(CouponTable.LOCATION_ADDRESS,
                            cur.getString(cur
                                    .getColumnIndex("parkingAddress")));

                    // The coordinates are read as strings, and the REAL affinity of the new
                    // columns turns numeric text back into a floating-point value when the row is
                    // stored.
                    values.put(CouponTable.LOCATION_LAT,
                            cur.getString(cur
                                    .getColumnIndex("flatitudeY")));

                    values.put(CouponTable.LOCATION_LNG,
                            cur.getString(cur
                                    .getColumnIndex("flongitudeX")));

                    values.put(CouponTable.CONDITIONS,
                            cur.getString(cur
                                    .getColumnIndex("couponConditions")));

                    // system will do default the dates when inserting in database
                    String createdDate = cur.getString(cur.getColumnIndex("createdDate"));
                    // Only non-blank dates are converted. A blank creation date is left out so the
                    // column default supplies the current local time, while blank expiration or
                    // activation dates stay NULL.
                    if (null != createdDate && !createdDate.trim().isEmpty()) {
                        values.put(CouponTable.CREATED_DATE, dfIso.format(dfLegacy.parse(createdDate)));
                    }
                    String expirationDate = cur.getString(cur.getColumnIndex("orinalExpireDate"));
                    if (null != expirationDate && !expirationDate.trim().isEmpty()) {
                        // A malformed orinalExpireDate passes isValidLegacyCoupon, because
                        // isExpired returns false on a parse failure, so it reaches this parse and
                        // throws here.
                        values.put(CouponTable.EXPIRATION_DATE, dfIso.format(dfLegacy.parse(expirationDate)));
                    }
                    String activatedDate = cur.getString(cur.getColumnIndex("usedDate"));
                    if (null != activatedDate && !activatedDate.trim().isEmpty()) {
                        values.put(CouponTable.ACTIVATED_DATE, dfIso.format(dfLegacy.parse(activatedDate)));

                    }

                    values.put(CouponTable.PRICE_TITLE_1,
                            cur.getString(cur
                                    .getColumnIndex("priceTitle1")));
                    values.put(CouponTable.PRICE_TITLE_2,
                            cur.getString(cur
                                    .getColumnIndex("priceTitle2")));
                    values.put(CouponTable.PRICE_TITLE_3,
                            cur.getString(cur
                                    .getColumnIndex("priceTitle3")));
                    values.put(CouponTable.PRICE_TITLE_4,
                            cur.getString(cur
                                    .getColumnIndex("priceTitle4")));
                    values.put(CouponTable.PRICE_TITLE_5,
                            cur.getString(cur
                                    .getColumnIndex("priceTitle5")));

                    values.put(CouponTable.PRICE_1,
                            cur.getString(cur
                                    .getColumnIndex("priceValue1")));
                    values.put(CouponTable.PRICE_2,
                            cur.getString(cur
                                    .getColumnIndex("priceValue2")));
                    values.put(CouponTable.PRICE_3,
                            cur.getString(cur
                                    .getColumnIndex("priceValue3")));
                    values.put(CouponTable.PRICE_4,
                            cur.getString(cur
                                    .getColumnIndex("priceValue4")));
                    values.put(CouponTable.PRICE_5,
                            cur.getString(cur
                                    .getColumnIndex("priceValue5")));

                    // insert returns -1 instead of throwing when a row fails, so such a row is
                    // skipped and the loop goes on.
                    db.insert(CouponTable.TABLE, null, values);
                }

            } //end while moveToNext
            db.execSQL("DROP TABLE IF EXISTS COUPONS");
            db.setTransactionSuccessful();
            Log.i(TAG, "Upgraded from 12 to 13 successfully");
        } catch (ParseException e) {
            e.printStackTrace();
            // ParseException is checked and the method declares no throws clause, so it is wrapped
            // in an unchecked IllegalStateException to carry the failure out through onUpgrade.
            throw new IllegalStateException(e);
        } catch (Exception e) {
            e.printStackTrace();
            // Rethrowing the caught Exception compiles without a throws clause: ParseException is
            // caught above, so only unchecked exceptions can reach this handler.
            throw e;
        } finally {
            // Closing the cursor before endTransaction releases it whether the loop finished or
            // threw; cur is still null if the create or the query failed.
            if (cur != null) cur.close();
            db.endTransaction();
        }

    }


    /**
     * Adds LOCATION_ENTRANCE to a coupon table that lacks it. Tables built by onCreate or
     * migrateCouponsTo13 already have this column, so SQLite rejects the statement there. The
     * exception is printed and not rethrown, so the caller's upgrade goes on with the remaining
     * steps.
     */
    public static void upgrade_14_to_15(SQLiteDatabase db) {
        try {
            db.execSQL("ALTER TABLE " + CouponTable.TABLE + " ADD COLUMN " + CouponTable.LOCATION_ENTRANCE + " text");
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.i(TAG, "Upgraded from 14 to 15 successfully");
    }

    /**
     * Accepts a legacy row only when neither expiredDate nor orinalExpireDate parses to a moment
     * already past. It then also requires nine columns to be non-empty as text: barcode text and
     * image, parking name and address, both coordinates, the first price title and value, and the
     * parking id.
     */
    private static boolean isValidLegacyCoupon(Cursor cur) {
        // Check if expired
        if (isExpired(cur.getString(cur.getColumnIndex("expiredDate")))) {
            Log.i(TAG, cur.getString(cur.getColumnIndex("parkingName"))+" is expired");
            return false;
        } else {
            // not expired
            // check if original expiration date # 1 has passed
            if (isExpired(cur.getString(cur.getColumnIndex("orinalExpireDate")))) {
                Log.i(TAG, cur.getString(cur.getColumnIndex("parkingName"))+" is expired");
                return false;
            } else {
                // check mandatory items
                if (Utils.isNullOrEmpty(cur.getString(cur.getColumnIndex("barCode")))
                        || Utils.isNullOrEmpty(cur.getString(cur.getColumnIndex("barCodepng")))
                        || Utils.isNullOrEmpty(cur.getString(cur.getColumnIndex("parkingName")))
                        || Utils.isNullOrEmpty(cur.getString(cur.getColumnIndex("parkingAddress")))
                        || Utils.isNullOrEmpty(cur.getString(cur.getColumnIndex("flatitudeY")))
                        || Utils.isNullOrEmpty(cur.getString(cur.getColumnIndex("flongitudeX")))
                        || Utils.isNullOrEmpty(cur.getString(cur.getColumnIndex("priceTitle1")))
                        || Utils.isNullOrEmpty(cur.getString(cur.getColumnIndex("priceValue1")))
                        || Utils.isNullOrEmpty(cur.getString(cur.getColumnIndex("relaedparkingid")))
                        ) {
                    Log.i(TAG, "One of the mandatory items is null");
                    return false;
                } else {
                    return true;
                }
            }
        }

    }

    /**
     * Returns true only when dateStr parses as MM/dd/yyyy HH:mm:ss and lies before the device
     * clock. For example, "01/01/2000 00:00:00" is expired. A missing (NULL) or malformed date
     * yields false and keeps the coupon.
     */
    private static boolean isExpired(String dateStr) {

        Date presumedExpirationDate;
        try {
            presumedExpirationDate = dateFormat.parse(dateStr);

            // The current time comes from the device clock on each call, so whether a row survives
            // depends on when the upgrade runs.
            Date deviceDate = new Date();
            // Only a strictly earlier date counts; a date equal to the current instant is not
            // expired.
            if (presumedExpirationDate.before(deviceDate)) {
                return true;
            }
        } catch (ParseException | NullPointerException e) {
            e.printStackTrace();
        }
        return false;

    }
}
