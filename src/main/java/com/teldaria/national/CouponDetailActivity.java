/*
 * Puts the detail fragment into the content view on first creation. When that fragment reports an
 * issue, the contact form takes its place, and the toolbar's home button acts as Back.
 */
package com.teldaria.national;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

/**
 * Hosts CouponDetailFragment for the coupon named by the extras "_id", "location_lat" and
 * "location_lng"; "report issue" opens the contact form for that coupon.
 */
public class CouponDetailActivity extends BaseTimeoutActivity implements CouponDetailFragment.OnButtonClickedListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On recreation the fragment manager restores the existing fragment, so adding one here
        // again would stack a duplicate.
        if (savedInstanceState == null) {
            Intent intent = getIntent();
            getSupportFragmentManager().beginTransaction().replace(android.R.id.content,
                    CouponDetailFragment.newInstance(intent.getStringExtra("_id"),
                            intent.getStringExtra("location_lat"), intent.getStringExtra("location_lng"))).commit();
        }
    }

    @Override
    public void onReportIssueButtonClicked(String barcode, String locationName) {
        // The back stack entry lets Back return from the contact form to the coupon details.
        getSupportFragmentManager().beginTransaction()
                .replace(android.R.id.content, ContactFragment.newInstance(barcode, locationName))
                .addToBackStack(null).commit();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The home arrow behaves like Back, popping the contact form or closing the activity.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
