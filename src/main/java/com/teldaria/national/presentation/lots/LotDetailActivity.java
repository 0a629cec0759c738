/*
 * Shows one lot's detail fragment full-screen and relays its callbacks. A title change updates the
 * action bar, a text request pushes TextngoRequestFragment onto the back stack, and a map tap
 * starts directions. The lot's coordinates come from the intent as text.
 */
package com.teldaria.national.presentation.lots;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MenuItem;

import com.teldaria.national.BaseTimeoutActivity;
import com.teldaria.national.TextngoRequestFragment;
import com.teldaria.national.common.MyApplication;
import com.teldaria.national.common.Utils;

/**
 * Hosts LotDetailFragment for the lot named by the String extras TITLE, ID, LAT and LNG. Opening
 * it marks the return to Find Parking / Saved Locations, which then show their map tab.
 */
public class LotDetailActivity extends BaseTimeoutActivity implements LotDetailFragment.OnButtonClickedListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        updateTitle(getIntent().getStringExtra("TITLE"));
        ((MyApplication) getApplicationContext()).setBackFromLotDetailFragment(true);
        // Only on first creation; after recreation the fragment manager restores the existing
        // fragment instead of adding a second one.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(android.R.id.content,
                    LotDetailFragment.newInstance(getIntent().getStringExtra("ID"),
                            getIntent().getStringExtra("LAT"), getIntent().getStringExtra("LNG"))).commit();
        }
    }

    public void updateTitle(String title) {
        getSupportActionBar().setTitle(Utils.getWhiteTitle(title));
    }

    @Override
    public void onButtonClicked(String title) {
        updateTitle(title);
    }

    @Override
    public void onTextngoButtonClicked(String number) {
        // Added to the back stack, so Back or the home button returns to the lot detail.
        getSupportFragmentManager().beginTransaction()
                .replace(android.R.id.content, TextngoRequestFragment.newInstance(number))
                .addToBackStack(null).commit();
    }

    /**
     * Driving directions from the stored position to the lot, through the same leave-app and
     * driving dialogs as the directions row.
     */
    @Override
    public void onMapClicked() {
        // Both fall back to "0" when no position is stored, so the origin becomes "0,0".
        SharedPreferences prefs = getSharedPreferences("MyPrefs", MODE_PRIVATE);
        LotDetailFragment fragment = (LotDetailFragment) getSupportFragmentManager().findFragmentById(android.R.id.content);
        // The destination is the intent's text joined by a comma, for example "41.88,-87.63".
        Utils.leaveAppDialogForDrivingDirection(this, fragment, "2",
                prefs.getString("lat", "0") + "," + prefs.getString("lng", "0"),
                getIntent().getStringExtra("LAT") + "," + getIntent().getStringExtra("LNG"));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Home behaves like Back, popping a pushed text request fragment before leaving the
            // activity.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
