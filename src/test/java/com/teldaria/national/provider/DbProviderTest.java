/*
 * Exercises DbProvider through the application's ContentResolver under Robolectric. Favourite
 * inserts act as a toggle keyed on location_id. A coupon insert returns a URI whose last segment
 * addresses the new row, and an activated coupon dated far back is removed by
 * Utils.removeOldCoupons. Every check is a row count or a column read through the resolver.
 */
package com.teldaria.national.provider;

import static org.junit.Assert.assertEquals;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.teldaria.national.common.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DbProviderTest {
    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

    /**
     * Counts the rows the provider returns for uri and closes the cursor. The URI must be one the
     * provider answers, since the cursor is used without a null check.
     */
    private int count(Uri uri, String sortOrder) {
        Cursor cursor = resolver.query(uri, null, null, null, sortOrder);
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    @Test
    public void favoriteInsertTogglesByLocationId() {
        ContentValues lot = new ContentValues();
        lot.put("location_id", 101L);
        lot.put("location_name", "Harbor Point Garage");
        resolver.insert(DbProvider.FAVORITES_URI, lot);
        lot.put("location_id", 102L);
        resolver.insert(DbProvider.FAVORITES_URI, lot);
        // The id-suffixed URI selects only location 101. The sort "_id desc limit 1" caps the
        // second count at one, so it shows only that the table is not empty.
        assertEquals(1, count(Uri.parse(DbProvider.FAVORITES_URI + "/101"), null));
        assertEquals(1, count(DbProvider.FAVORITES_URI, "_id desc limit 1"));

        lot.put("location_id", 101L);
        // Inserting a location_id that is already stored removes it, and the provider answers with
        // the URI "DELETED" instead of a row URI. Location 102 stays, so the table count drops
        // from two to one.
        assertEquals("DELETED", resolver.insert(DbProvider.FAVORITES_URI, lot).toString());
        assertEquals(0, count(Uri.parse(DbProvider.FAVORITES_URI + "/101"), null));
        assertEquals(1, count(DbProvider.FAVORITES_URI, null));
    }

    @Test
    public void couponInsertAnswersItsIdAndOldActivatedCouponsGo() {
        ContentValues coupon = new ContentValues();
        coupon.put("location_name", "Harbor Point Garage");
        coupon.put("barcode", "HP101-0-1");
        // The last path segment of the returned URI is the new row's id, which is reused to
        // address that single row.
        int id = Integer.valueOf(resolver.insert(DbProvider.COUPON_URI, coupon).getLastPathSegment());
        Uri row = Uri.parse(DbProvider.COUPON_URI + "/" + id);
        Cursor cursor = resolver.query(row, null, null, null, null);
        cursor.moveToFirst();
        assertEquals("HP101-0-1", cursor.getString(cursor.getColumnIndex("barcode")));
        cursor.close();

        ContentValues activated = new ContentValues();
        // A date long past puts this coupon beyond the "30" limit passed to removeOldCoupons, so
        // exactly this row is removed and the call reports 1.
        activated.put("activated_date", "2000-01-01 10:00:00");
        assertEquals(1, resolver.update(row, activated, null, null));
        assertEquals(1, Utils.removeOldCoupons(RuntimeEnvironment.getApplication(), "30"));
        assertEquals(0, count(DbProvider.COUPON_URI, null));
    }
}
