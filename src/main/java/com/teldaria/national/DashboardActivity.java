/*
 * Home screen with one tile per area of the app, where each tap calls MainActivity.start with the
 * matching SideMenuItem. The coupons tile is shown only when the coupon table has at least one
 * row. This is checked once in onCreate with a synchronous query, so a coupon added later shows
 * the tile only after the activity is created again.
 */
package com.teldaria.national;

import android.database.Cursor;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContentResolverCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.teldaria.national.model.SideMenuItem;
import com.teldaria.national.provider.DbProvider;

public class DashboardActivity extends AppCompatActivity {

    /**
     * Queries every row with no projection or selection and only counts them. A null cursor counts
     * as no coupons, and the finally block closes the cursor even when getCount throws.
     */
    public boolean hasCoupons()
    {
        Cursor cursor = null;
        try {
            cursor = ContentResolverCompat.query(
                    getContentResolver(),
                    DbProvider.COUPON_URI,
                    null,
                    null,
                    null,
                    null,
                    null
            );

            return cursor != null && cursor.getCount() > 0;
        }
        finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dashboard);

        findViewById(R.id.find_parking).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openMenuItem(SideMenuItem.FIND_PARKING);
            }
        });

        findViewById(R.id.my_monthly_account).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openMenuItem(SideMenuItem.MY_MONTHLY_ACCOUNT);
            }
        });

        View parkingCoupons = findViewById(R.id.my_coupons);
        // With no coupons, the tile is set to GONE, which removes it from the layout, and it gets
        // no click listener.
        if (hasCoupons()) {
            parkingCoupons.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openMenuItem(SideMenuItem.PARKING_COUPONS);
                }
            });
        } else {
            parkingCoupons.setVisibility(View.GONE);
        }

        findViewById(R.id.my_online_purchases).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openMenuItem(SideMenuItem.MY_ORDERS);
            }
        });

        findViewById(R.id.where_i_parked).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openMenuItem(SideMenuItem.WHERE_I_PARKED);
            }
        });
        findViewById(R.id.contact_us).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openMenuItem(SideMenuItem.SUPPORT);
            }
        });
    }

    /**
     * Every tile routes through here, so MainActivity decides which screen each SideMenuItem
     * opens.
     */
    private void openMenuItem(SideMenuItem menuItem) {
        MainActivity.start(this, menuItem);
    }

}
