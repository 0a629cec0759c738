/*
 * Base activity that sends the user back to the dashboard when they return after a long absence,
 * and offers a shared error dialog.
 */
package com.teldaria.national;

import android.app.AlertDialog;
import android.content.Intent;
import android.support.v7.app.AppCompatActivity;

public class BaseTimeoutActivity extends AppCompatActivity {
    /**
     * Static, so one timestamp is shared by every subclass; it starts at class load and is reset
     * on each pause.
     */
    protected static long lastTimeResume = System.currentTimeMillis();

    @Override
    protected void onResume() {
        super.onResume();
        // Return to the dashboard after 15 minutes in the background
        if (System.currentTimeMillis() - lastTimeResume > 900000L)
            showDashboard();
    }

    @Override
    protected void onPause() {
        super.onPause();
        lastTimeResume = System.currentTimeMillis();
    }

    protected void showDashboard() {
        startActivity(new Intent(this, DashboardActivity.class));
    }

    public void showError(int resourceId) {
        new AlertDialog.Builder(this)
                .setMessage(resourceId)
                .setPositiveButton(R.string.ok, null)
                .show();
    }
}
