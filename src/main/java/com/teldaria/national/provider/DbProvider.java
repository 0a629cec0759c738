/*
 * Routes each Uri through the matcher to a table, plus an extra id condition and its argument for
 * item Uris. It then runs the SQLite call on SpDatabaseHelper's database. Every insert, delete and
 * update notifies observers of the Uri, and query cursors watch that same Uri. Together, open
 * lists refresh after any change made through this provider.
 */
package com.teldaria.national.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.teldaria.national.database.CouponTable;
import com.teldaria.national.database.FavoriteTable;
import com.teldaria.national.database.SpDatabaseHelper;

/**
 * Coupons and favorite lots. coupon/# is a coupon by _id; favorite/# is a favorite by location_id.
 * Projection, selection and sort order go to SQLite as given (a sort order may end in LIMIT).
 * Inserting a favorite that is already stored removes it and answers the Uri "DELETED".
 */
public class DbProvider extends ContentProvider {

    public static final String AUTHORITY = "com.teldaria.national.provider";
    public static final Uri COUPON_URI = Uri.parse("content://" + AUTHORITY + "/" + CouponTable.TABLE);
    public static final Uri FAVORITES_URI = Uri.parse("content://" + AUTHORITY + "/" + FavoriteTable.TABLE);

    /**
     * table() relies on the coupon codes being lower than the favorite codes; a new code must keep
     * that order.
     */
    private static final int COUPONS = 1, COUPON = 2, FAVORITES = 3, FAVORITE = 4;
    private static final UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);
    static {
        matcher.addURI(AUTHORITY, CouponTable.TABLE, COUPONS);
        matcher.addURI(AUTHORITY, CouponTable.TABLE + "/#", COUPON);
        matcher.addURI(AUTHORITY, FavoriteTable.TABLE, FAVORITES);
        matcher.addURI(AUTHORITY, FavoriteTable.TABLE + "/#", FAVORITE);
    }

    private SpDatabaseHelper helper;

    @Override
    public boolean onCreate() {
        helper = new SpDatabaseHelper(getContext());
        return true;
    }

    /**
     * Unknown Uris throw here, so every operation rejects them before touching the database.
     */
    private static String table(int match) {
        if (match == UriMatcher.NO_MATCH) throw new IllegalArgumentException("Unknown uri");
        return match <= COUPON ? CouponTable.TABLE : FavoriteTable.TABLE;
    }

    /**
     * concatenateWhere wraps both parts in parentheses joined by AND. For example, favorite/42
     * with "name = ?" becomes "(name = ?) AND (LOCATION_ID = ?)".
     */
    private static String where(int match, String selection) {
        return match == COUPON ? DatabaseUtils.concatenateWhere(selection, CouponTable.ID + " = ?")
                : match == FAVORITE ? DatabaseUtils.concatenateWhere(selection, FavoriteTable.LOCATION_ID + " = ?") : selection;
    }

    /**
     * The id is appended last, matching the placeholder that where() adds last. For favorite/42
     * with ["x"], the arguments become ["x", "42"].
     */
    private static String[] args(int match, Uri uri, String[] selectionArgs) {
        return match == COUPON || match == FAVORITE
                ? DatabaseUtils.appendSelectionArgs(selectionArgs, new String[]{uri.getLastPathSegment()}) : selectionArgs;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        int match = matcher.match(uri);
        Cursor cursor = helper.getReadableDatabase().query(table(match), projection, where(match, selection),
                args(match, uri, selectionArgs), null, null, sortOrder);
        // The cursor is marked stale by notifyChange on this Uri or any Uri beneath it.
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        int match = matcher.match(uri);
        SQLiteDatabase db = helper.getWritableDatabase();
        Uri result;
        // Only a plain favorites Uri toggles. The delete runs first, and a match skips the insert,
        // so repeating the same insert adds, removes, then adds again.
        if (match == FAVORITES && db.delete(FavoriteTable.TABLE, FavoriteTable.LOCATION_ID + " = ?",
                new String[]{values.getAsString(FavoriteTable.LOCATION_ID)}) > 0) {
            result = Uri.parse("DELETED");
        } else {
            // insertOrThrow raises SQLException on failure instead of returning -1. The new row id
            // is appended to the given Uri, so favorites/7 is returned for row 7.
            result = ContentUris.withAppendedId(uri, db.insertOrThrow(table(match), null, values));
        }
        // Sent for the toggle's delete as well, so favorite lists refresh either way.
        getContext().getContentResolver().notifyChange(uri, null);
        return result;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int match = matcher.match(uri);
        int count = helper.getWritableDatabase().delete(table(match), where(match, selection), args(match, uri, selectionArgs));
        // Sent even when no row matched.
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int match = matcher.match(uri);
        int count = helper.getWritableDatabase().update(table(match), values, where(match, selection), args(match, uri, selectionArgs));
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }
}
