/*
 * Opens the cpsdb.db SQLite database at version 12 through one shared helper, creating its tables
 * on first use and reshaping them when an older version is found. onUpgrade drops or renames
 * tables and then reuses onCreate to rebuild whatever is missing, which works because every plain
 * table statement uses IF NOT EXISTS. The static create_bookmars_flag passes state between the two
 * methods: onUpgrade clears it so that onCreate skips the full-text table.
 */
package com.teldaria.national.database.legacy;

import android.app.SearchManager;
import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class LegacySpDatabaseHelper extends SQLiteOpenHelper {
	
	public static final String DATABASE_NAME = "cpsdb.db";
	public static final int DATABASE_VERSION = 12;

	static LegacySpDatabaseHelper instance=null;
	/**
	 * Static, so it is shared by every helper; when it is false, onCreate skips the FTS3 table,
	 * and only the oldVersion 1 path of onUpgrade sets it back to true.
	 */
	public static boolean create_bookmars_flag=true;
	
	String logTag = "BaseDataBase";

	public static final String FTS_VIRTUAL_TABLE = "FTSBOOKMARKS";
	public static final String KEY_WORD = SearchManager.SUGGEST_COLUMN_TEXT_1;
	public static final String KEY_DEFINITION = SearchManager.SUGGEST_COLUMN_TEXT_2;

//Database Creation SQL
	
	public static String sqlCreateCarDetailsTable = "CREATE TABLE IF NOT EXISTS CARDETAILS"
			+ " (id INTEGER, uid INTEGER, carType TEXT, carColor TEXT, licensePlate TEXT,  contactNumber TEXT)";
	
	String sqlCreateFavoritesTable = "CREATE TABLE IF NOT EXISTS FAVORITES"
			+ " (id INTEGER PRIMARY KEY, uid INTEGER, relatedparkingid INTEGER, parkingName TEXT, parkingAddress TEXT,"
			+ "  parkingEntrace TEXT, latitudeY INTEGER, longitudeX INTEGER, zingleSmsNumber TEXT)";
	
	String sqlCreateWhereIParkedTable = "CREATE TABLE IF NOT EXISTS WHEREPARKED"
			+ " (id INTEGER PRIMARY KEY,  uid INTEGER, parkingType TEXT, latitudeY INTEGER, longitudeX INTEGER,"
			+ " relatedParkingId INTEGER,  relatedParkingName  TEXT, notes TEXT)";
	
	String sqlCreateParkingLotPreferencesTable = "CREATE TABLE IF NOT EXISTS PARKINGLOTPREFERENCES"
	        + " (id INTEGER, uid INTEGER, locationId TEXT, recurringValet TEXT, parkingSpot TEXT)";
	
	String sqlCreateSpecialEventsTable = "CREATE TABLE IF NOT EXISTS SPECIAL_EVENTS"
			+ " (couponId INTEGER, description TEXT, price TEXT, coupontext1 TEXT, coupontext2 TEXT)";

	String sqlCreateCouponsTable = "CREATE TABLE IF NOT EXISTS COUPONS"
			+ " (id INTEGER, barCode TEXT, barCodepng TEXT,relaedparkingid INTEGER,uid INTEGER,userId TEXT,"
			+ "parkingName TEXT,parkingAddress TEXT,parkingEntrace TEXT,\tflatitudeY REAL,flongitudeX REAL,"
			+ "couponConditions TEXT,createdDate TEXT,orinalExpireDate TEXT,usedDate TEXT,expiredDate TEXT,"
			+ "deletedDate TEXT,priceTitle1 TEXT,priceTitle2 TEXT,priceTitle3 TEXT,priceTitle4 TEXT,"
			+ "priceTitle5 TEXT,priceValue1 TEXT,priceValue2 TEXT,priceValue3 TEXT,priceValue4 TEXT,"
			+ "priceValue5 TEXT)";
	
	String sqlCreateMessagesTable = "CREATE TABLE IF NOT EXISTS MESSAGES"
			+ " (id INTEGER, title TEXT, messagetext TEXT, active NUMERIC, used NUMERIC)" ;
	
	String sqlCreateUnsentMessagesTable = "CREATE TABLE IF NOT EXISTS UNSENTMSGS"
			+ " (id INTEGER PRIMARY KEY, url TEXT, parameters TEXT,"
			+ " tries NUMERIC, msgtype TEXT, className TEXT)" ;
	
	protected LegacySpDatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	/**
	 * Builds the helper on the first call and returns that same instance afterwards, so the
	 * Context given on the first call is the one used and later ones are ignored.
	 */
	public static LegacySpDatabaseHelper getMe(Context context){
		if(instance==null){
			instance = new LegacySpDatabaseHelper(context);
		}
		return instance;
	}
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		Log.d(logTag + "-onCreate", "Creating Tables.");
		// The statements run in this order inside one try; if any of them throws SQLException, it
		// is logged and every table after it is skipped for this call.
		try {
			db.execSQL(sqlCreateCouponsTable);
			Log.d(logTag + "-onCreate","Executed createdCouponsSql");
			db.execSQL(sqlCreateMessagesTable);
			Log.d(logTag + "-onCreate","Executed sqlCreateMessages");
			db.execSQL(sqlCreateUnsentMessagesTable);
			Log.d(logTag + "-onCreate", "Executed sqlCreateUnsentMessages");
			if(create_bookmars_flag){
				// This statement has no IF NOT EXISTS, so running it while the table exists would
				// throw and end onCreate early; the flag prevents that.
				db.execSQL("CREATE VIRTUAL TABLE " + FTS_VIRTUAL_TABLE +
		                " USING fts3 (" +
		                KEY_WORD + ", " +
		                KEY_DEFINITION + ", " +
		                SearchManager.SUGGEST_COLUMN_SHORTCUT_ID + ");");
				Log.d(logTag + "-onCreate", "Executed sqlCreateBookMarks");
			}
			
			db.execSQL(sqlCreateSpecialEventsTable);
			Log.d(logTag + "-onCreate", "Executed sqlCreateSpecialEventsTable");
			
			db.execSQL(sqlCreateCarDetailsTable);
			Log.d(logTag + "-onCreate", "Executed sqlCreateCarDetailsTable");
			
			db.execSQL(sqlCreateParkingLotPreferencesTable);
			Log.d(logTag + "-onCreate", "Executed sqlCreateParkingLotPrefTable");
			
			db.execSQL(sqlCreateFavoritesTable);
			Log.d(logTag + "-onCreate", "Executed sqlCreateFavoriteTable");
			
			db.execSQL(sqlCreateWhereIParkedTable);
			Log.d(logTag + "-onCreate", "Executed sqlCreateWhereIParkedTable");
		}
		catch(SQLException e) {
			Log.d(logTag + "-onCreate", e.toString(), e);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.d(logTag + "-onUpgrade", "Upgrading database from version " + oldVersion + " to " + newVersion);
		// Cleared before any onCreate below, so the repeated onCreate calls leave the existing
		// full-text table alone.
		create_bookmars_flag=false;
		// Trace for oldVersion 1: the full-text table is dropped, the onCreate here skips it
		// because the flag is false, the flag is reset to true, and the onCreate in the oldVersion
		// < 5 branch then creates it again.
		if (oldVersion == 1) {
			//clean the table delete and create
			db.execSQL("DROP TABLE IF EXISTS " + FTS_VIRTUAL_TABLE);
			onCreate(db);
			create_bookmars_flag=true;
		}
		// Only one of these three branches runs, and its onCreate re-creates the dropped tables
		// along with any others that do not yet exist.
		if (oldVersion < 5) {
			//clean the table delete and create
			db.execSQL("DROP TABLE IF EXISTS UNSENTMSGS");
			db.execSQL("DROP TABLE IF EXISTS MESSAGES");
			onCreate(db);
		}
		else if(oldVersion < 7){
			//clean the table delete and create
			db.execSQL("DROP TABLE IF EXISTS MESSAGES");
			onCreate(db);
		}else if(oldVersion < 10){
			onCreate(db);
		}
		// Rebuilds COUPONS with the current schema: the old table is renamed, onCreate makes a new
		// empty COUPONS, and the listed columns are copied across. couponConditions is not listed,
		// so copied rows hold NULL there. A failure is logged and the remaining statements of this
		// block do not run.
		if(oldVersion < 12) {
			// recreate the coupons table and copy the old rows into it
			try {
				db.execSQL("ALTER TABLE COUPONS RENAME TO tmp_COUPONS");
				onCreate(db);
				db.execSQL("INSERT INTO COUPONS"
								+ "(id, barCode, barCodepng, relaedparkingid, uid, userId, parkingName, parkingAddress,"
								+ "parkingEntrace, flatitudeY, flongitudeX, createdDate, orinalExpireDate, usedDate, "
								+ "expiredDate, deletedDate, priceTitle1, priceTitle2, priceTitle3, priceTitle4, priceTitle5, "
								+ "priceValue1, priceValue2, priceValue3, priceValue4, priceValue5) "
								+ "SELECT id, barCode, barCodepng, relaedparkingid, uid, userId, parkingName, "
								+ "parkingAddress,parkingEntrace, flatitudeY, flongitudeX, createdDate, orinalExpireDate, "
								+ "usedDate, expiredDate, deletedDate, priceTitle1, priceTitle2, priceTitle3, priceTitle4, "
								+ "priceTitle5, priceValue1, priceValue2, priceValue3, priceValue4, priceValue5 FROM tmp_COUPONS ");
				db.execSQL("DROP TABLE tmp_COUPONS");
			} catch (Exception e) {
				Log.d(logTag + "-onUpdate", e.toString(), e);
			}
		}

	}

}
