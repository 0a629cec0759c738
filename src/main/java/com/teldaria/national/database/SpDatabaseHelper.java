/*
 * Opens the app's SQLite database at version 15 and hands creation and upgrades to the table
 * classes. A fresh database gets only the favorite and coupon tables. An older one first loses
 * three obsolete tables, then passes the same version pair to each table class's onUpgrade in
 * turn.
 */
package com.teldaria.national.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.teldaria.national.database.legacy.CarDetailsTable;
import com.teldaria.national.database.legacy.WhereIParkedTable;

public class SpDatabaseHelper extends SQLiteOpenHelper {
    private static final String TAG = SpDatabaseHelper.class.getSimpleName();
    public static final String DATABASE_NAME = "cpsdb.db";
    /**
     * Kept for the legacy table upgrades, which take a Context.
     */
    private Context context;

    public SpDatabaseHelper(Context context) {
        // Raising 15 makes SQLiteOpenHelper call onUpgrade with the stored version as oldVersion,
        // and each table class picks its steps from that value.
        super(context, DATABASE_NAME, null, 15);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        FavoriteTable.onCreate(db);
        CouponTable.onCreate(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        if (oldVersion <= 12) {
            // drop the tables left over from older database versions
            db.execSQL("DROP TABLE IF EXISTS FTSBOOKMARKS");
            db.execSQL("DROP TABLE IF EXISTS UNSENTMSGS");
            db.execSQL("DROP TABLE IF EXISTS MESSAGES");
        }

        FavoriteTable.onUpgrade(db, oldVersion, newVersion);
        CouponTable.onUpgrade(db, oldVersion, newVersion);
        WhereIParkedTable.onUpgrade(db, oldVersion, newVersion, context);
        CarDetailsTable.onUpgrade(db, oldVersion, newVersion, context);
    }


}
