/*
 * Writes version-12 legacy databases directly with SQLite, using the legacy helper's CREATE
 * statements, then opens SpDatabaseHelper so its upgrade runs. On success the tests check three
 * things: favorites and still-valid coupons land in the new tables with converted coordinates and
 * dates, the legacy tables are dropped, and the where-I-parked and car details move into the
 * "MyPrefs" preferences. On failure they check that the open throws and the file keeps version 12
 * with its legacy tables. writeVersion12 deletes the new helper's database file first, so each
 * test sees only its own statements.
 */
package com.teldaria.national.database.legacy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.teldaria.national.database.SpDatabaseHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** An old app's version-12 cpsdb.db, in the legacy schema, opened by the new helper. */
@RunWith(RobolectricTestRunner.class)
public class LegacyUpgradeTest {

    @Test
    public void version12DataReachesTheNewTablesAndPrefs() {
        Application app = RuntimeEnvironment.getApplication();
        // The legacy helper is used here only for its CREATE statements; the car details one is
        // static, the others are instance fields.
        LegacySpDatabaseHelper legacy = LegacySpDatabaseHelper.getMe(app);
        // Statements run in the order given, tables first and then rows. Favorite coordinates are
        // stored as integers in millionths of a degree: 37788000 and -122407400 must come out as
        // 37.788 and -122.4074.
        writeVersion12(app, legacy.sqlCreateCouponsTable, legacy.sqlCreateFavoritesTable, legacy.sqlCreateWhereIParkedTable,
                LegacySpDatabaseHelper.sqlCreateCarDetailsTable, legacy.sqlCreateMessagesTable, legacy.sqlCreateUnsentMessagesTable,
                "INSERT INTO FAVORITES (relatedparkingid, parkingName, parkingAddress, latitudeY, longitudeX) VALUES (101, 'Harbor Point Garage', '100 E Pratt St', 39286600, -76610800)",
                "INSERT INTO FAVORITES (relatedparkingid, parkingName, parkingAddress, latitudeY, longitudeX) VALUES (201, 'Union Square Garage', '333 Post St', 37788000, -122407400)",
                // not yet expired, so expiredDate is NULL
                "INSERT INTO COUPONS (id, barCode, barCodepng, relaedparkingid, parkingName, parkingAddress, flatitudeY, flongitudeX, createdDate, orinalExpireDate,"
                        + " usedDate, expiredDate, priceTitle1, priceValue1) VALUES (1, 'HP101', 'png', 101, 'Harbor Point Garage', '100 E Pratt St', 39.2866, -76.6108,"
                        + " '03/15/2014 18:30:00', '12/31/2099 23:59:00', NULL, NULL, 'Enter after 4pm', '$9')",
                "INSERT INTO COUPONS (id, barCode, barCodepng, relaedparkingid, parkingName, parkingAddress, flatitudeY, flongitudeX, orinalExpireDate,"
                        + " priceTitle1, priceValue1) VALUES (2, 'OLD', 'png', 102, 'Camden Yards Lot C', '401 W Conway St', 39.28, -76.62, '01/01/2000 00:00:00', 'Daily', '$12')",
                "INSERT INTO WHEREPARKED (parkingType, latitudeY, longitudeX, relatedParkingId, relatedParkingName, notes) VALUES ('lot', 39286600, -76610800, 101, 'Harbor Point Garage', 'Level 3')",
                "INSERT INTO CARDETAILS (id, carType, carColor, licensePlate, contactNumber) VALUES (7, 'Sedan', 'Red', 'ABC123', '4105550100')");

        // getReadableDatabase runs the upgrade from the stored version 12 to the helper's version
        // 15.
        SQLiteDatabase db = new SpDatabaseHelper(app).getReadableDatabase();
        assertEquals(15, db.getVersion());
        Cursor favorites = db.rawQuery("SELECT location_id, location_lat, location_lng FROM favorite ORDER BY location_id", null);
        assertEquals(2, favorites.getCount());
        favorites.moveToLast();
        assertEquals(201, favorites.getLong(0));
        assertEquals(37.788, favorites.getDouble(1), 1e-9);
        assertEquals(-122.4074, favorites.getDouble(2), 1e-9);
        favorites.close();
        Cursor coupons = db.rawQuery("SELECT barcode, location_name, created_date, expiration_date, activated_date, price_title_1 FROM coupon", null);
        // Only one coupon is carried over; the row whose original expiry has already passed is not
        // migrated.
        assertEquals(1, coupons.getCount());
        coupons.moveToFirst();
        // Legacy dates in month/day/year order come out year first, and the NULL usedDate comes
        // back as a null activated_date, which concatenation prints as "null".
        assertEquals("HP101 Harbor Point Garage 2014-03-15 18:30:00 2099-12-31 23:59:00 null Enter after 4pm", coupons.getString(0) + " " + coupons.getString(1)
                + " " + coupons.getString(2) + " " + coupons.getString(3) + " " + coupons.getString(4) + " " + coupons.getString(5));
        coupons.close();
        // Legacy table names; none of them may remain after a successful upgrade.
        Cursor left = db.rawQuery("SELECT name FROM sqlite_master WHERE name IN ('COUPONS', 'FAVORITES', 'WHEREPARKED', 'CARDETAILS', 'MESSAGES')", null);
        assertEquals(0, left.getCount());
        left.close();

        SharedPreferences prefs = app.getSharedPreferences("MyPrefs", 0);
        // The WHEREPARKED row's integer coordinates come back as degree strings, 39286600 becoming
        // "39.2866", together with its id, name and notes.
        assertEquals("39.2866,-76.6108,101,Harbor Point Garage,Level 3", prefs.getString("WHEREIPARKED_LAT", null) + "," + prefs.getString("WHEREIPARKED_LNG", null)
                + "," + prefs.getString("WHEREIPARKED_LOCATION_ID", null) + "," + prefs.getString("WHEREIPARKED_LOCATION_NAME", null) + "," + prefs.getString("WHEREIPARKED_NOTES", null));
        // The CARDETAILS row becomes four TEX_N_GO_ preference strings.
        assertEquals("Red Sedan ABC123 4105550100", prefs.getString("TEX_N_GO_CAR_COLOR", null) + " " + prefs.getString("TEX_N_GO_CAR_TYPE", null)
                + " " + prefs.getString("TEX_N_GO_LICENSE_PLATE", null) + " " + prefs.getString("TEX_N_GO_CONTACT_NUMBER", null));
    }

    @Test
    public void legacyFavoritesBelowTenDegreesOrEastOfTheHundredthKeepTheirDegrees() {
        Application app = RuntimeEnvironment.getApplication();
        LegacySpDatabaseHelper legacy = LegacySpDatabaseHelper.getMe(app);
        writeVersion12(app, legacy.sqlCreateCouponsTable, legacy.sqlCreateFavoritesTable, legacy.sqlCreateWhereIParkedTable,
                LegacySpDatabaseHelper.sqlCreateCarDetailsTable, legacy.sqlCreateMessagesTable, legacy.sqlCreateUnsentMessagesTable,
                "INSERT INTO FAVORITES (relatedparkingid, parkingName, parkingAddress, latitudeY, longitudeX) VALUES (301, 'Marina Garage', '1 Marina Blvd', 1352083, 103819836)");

        // Both values are divided by 1,000,000: 1352083 gives 1.352083 and 103819836 gives
        // 103.819836. A one-digit latitude and a three-digit longitude keep the same scale as the
        // two-digit case above.
        Cursor favorites = new SpDatabaseHelper(app).getReadableDatabase().rawQuery("SELECT location_lat, location_lng FROM favorite", null);
        favorites.moveToFirst();
        assertEquals(1.352083, favorites.getDouble(0), 1e-9);
        assertEquals(103.819836, favorites.getDouble(1), 1e-9);
        favorites.close();
    }

    /** A legacy table that the upgrade cannot convert fails the open and leaves the version-12 data to upgrade from. */
    @Test
    public void aFailedMigrationFailsTheOpenAndKeepsTheLegacyData() {
        Application app = RuntimeEnvironment.getApplication();
        LegacySpDatabaseHelper legacy = LegacySpDatabaseHelper.getMe(app);
        // The coupon's createdDate is written year first and without seconds, unlike the
        // month/day/year form the first test converts, and the messages tables are left out.
        String[] badCouponDate = {legacy.sqlCreateCouponsTable, legacy.sqlCreateFavoritesTable, legacy.sqlCreateWhereIParkedTable, LegacySpDatabaseHelper.sqlCreateCarDetailsTable,
                "INSERT INTO COUPONS (id, barCode, barCodepng, relaedparkingid, parkingName, parkingAddress, flatitudeY, flongitudeX, createdDate, orinalExpireDate,"
                        + " priceTitle1, priceValue1) VALUES (1, 'HP101', 'png', 101, 'Harbor Point Garage', '100 E Pratt St', 39.2866, -76.6108, '2014-03-15 18:30',"
                        + " '12/31/2099 23:59:00', 'Enter after 4pm', '$9')"};
        // A legacy schema with no FAVORITES table at all.
        String[] noFavorites = {legacy.sqlCreateCouponsTable, legacy.sqlCreateWhereIParkedTable, LegacySpDatabaseHelper.sqlCreateCarDetailsTable};
        // Each case rebuilds the file from scratch, so the second case does not see anything left
        // from the first.
        for (String[] tables : new String[][]{badCouponDate, noFavorites}) {
            writeVersion12(app, tables);

            boolean failed = false;
            // Any RuntimeException counts; the test does not fix the exception type.
            try {
                new SpDatabaseHelper(app).getReadableDatabase();
            } catch (RuntimeException e) {
                failed = true;
            }
            assertTrue(failed);
            // Reopened read-only through SQLiteDatabase itself, so no helper upgrade runs again.
            SQLiteDatabase old = SQLiteDatabase.openDatabase(app.getDatabasePath(LegacySpDatabaseHelper.DATABASE_NAME).getPath(), null, SQLiteDatabase.OPEN_READONLY);
            assertEquals(12, old.getVersion());
            Cursor left = old.rawQuery("SELECT name FROM sqlite_master WHERE name IN ('COUPONS', 'WHEREPARKED', 'coupon', 'favorite')", null);
            // Exactly two names: COUPONS and WHEREPARKED remain, and neither new table 'coupon'
            // nor 'favorite' is left behind by the failed upgrade.
            assertEquals(2, left.getCount());
            left.close();
            old.close();
        }
    }

    /** Writes cpsdb.db afresh as a version-12 legacy database made by these statements. */
    private static void writeVersion12(Application app, String... statements) {
        // Removes any file from an earlier test; otherwise its tables and rows would mix with
        // these.
        app.deleteDatabase(SpDatabaseHelper.DATABASE_NAME);
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(app.getDatabasePath(LegacySpDatabaseHelper.DATABASE_NAME), null);
        for (String sql : statements)
            old.execSQL(sql);
        // Stores 12 as the SQLite user_version, which makes the new helper treat the file as an
        // old database to upgrade.
        old.setVersion(12);
        old.close();
    }
}
