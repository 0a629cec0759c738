/*
 * Shows four on/off switches for app alerts and keeps each one in step with a boolean in the
 * private "MyPrefs" preferences file. When the view is created, setUpToggles finds the toggles and
 * sets each one from its stored key, reading true when the key has never been written. Only after
 * that does it attach listeners that write every change back. Because the initial setChecked calls
 * run before any listener exists, opening the screen writes nothing, and only a user tap does. The
 * activity saved in onAttach is what opens the preferences, so the fragment must be attached
 * before its view is built.
 */
package com.teldaria.national;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ToggleButton;

public class ApplicationAlertsFragment extends Fragment {
    private final String logTag = ApplicationAlertsFragment.class.getSimpleName();
    private FragmentActivity activity;
    private ToggleButton leavingAppToggle;
    private ToggleButton drivingWarningToggle;
    private ToggleButton couponExpirationToggle;
    private ToggleButton textNoGoToggle;
    private View fragmentView;


    public static ApplicationAlertsFragment newInstance() {
        return new ApplicationAlertsFragment();
    }

    @Override
    public void onAttach(Context context) {
        // Kept for setUpToggles, which reads preferences through it; the cast throws if the host
        // is not a FragmentActivity.
        this.activity = (FragmentActivity) context;
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        fragmentView = inflater.inflate(R.layout.fragment_application_alerts, container, false);
        ((AppCompatActivity) this.getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((AppCompatActivity) this.getActivity()).getSupportActionBar().setHomeAsUpIndicator(R.drawable.abc_ic_ab_back_holo_dark);

        // Runs after inflation because the toggles are looked up inside fragmentView.
        setUpToggles();

        return fragmentView;
    }

    private void setUpToggles(){
        this.leavingAppToggle = (ToggleButton)fragmentView.findViewById(R.id.leaving_app);
        this.drivingWarningToggle = (ToggleButton)fragmentView.findViewById(R.id.driving_warning);
        this.couponExpirationToggle = (ToggleButton)fragmentView.findViewById(R.id.coupon_expiration);
        this.textNoGoToggle = (ToggleButton)fragmentView.findViewById(R.id.text_no_go);

        // One editor is shared by all four listeners; each writes only its own key and commits at
        // once, so every toggle change is saved synchronously rather than when the screen closes.
        final SharedPreferences sharedPref = activity.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = sharedPref.edit();

        // A missing key reads as true, so on first launch every alert shows as on.
        this.leavingAppToggle.setChecked(sharedPref.getBoolean("ALERT_LEAVE_APP", true));

        this.drivingWarningToggle.setChecked(sharedPref.getBoolean("ALERT_DRIVING", true));

        this.couponExpirationToggle.setChecked(sharedPref.getBoolean("ALERT_COUPON_EXPIRATION", true));

        this.textNoGoToggle.setChecked(sharedPref.getBoolean("ALERT_TEX_N_GO", true));

        leavingAppToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                editor.putBoolean("ALERT_LEAVE_APP", isChecked);
                editor.commit();
            }
        });
        drivingWarningToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                editor.putBoolean("ALERT_DRIVING", isChecked);
                editor.commit();
            }
        });
        couponExpirationToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                editor.putBoolean("ALERT_COUPON_EXPIRATION", isChecked);
                editor.commit();
            }
        });
        textNoGoToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                // The key "ALERT_TEX_N_GO" must match the one read when the screen opens, or this
                // toggle would come back as on.
                editor.putBoolean("ALERT_TEX_N_GO", isChecked);
                editor.commit();
            }
        });
    }

}
