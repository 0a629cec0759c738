/*
 * Lets the user enter and keep four car details (colour, type, licence plate and contact number),
 * stored in the "MyPrefs" shared preferences under the same keys the request screen in this
 * package reads to pre-fill its form. onCreateView inflates the layout, and initViews binds the
 * fields and fills them with the saved values. Either the submit button or the keyboard's done
 * action on the contact field runs submitDetails. That method saves only when all four trimmed
 * fields are non-empty, then shows a confirmation dialog whose OK button hides the keyboard and
 * leaves the screen.
 */
package com.teldaria.national;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.teldaria.national.common.Utils;

public class TextngoFragment extends Fragment {
    private String param1;
    private String param2;
    private EditText carColor;
    private EditText carType;
    private EditText licensePlate;
    private EditText contactNumber;
    private View rootView;
    private FragmentActivity activity;

    public static TextngoFragment newInstance() {
        return new TextngoFragment();
    }

    /**
     * Puts both strings in the argument bundle, so onCreate can read them back, including after
     * the system recreates the fragment from its saved state.
     */
    public static TextngoFragment newInstance(String param1, String param2) {
        TextngoFragment fragment = new TextngoFragment();
        Bundle args = new Bundle();
        args.putString("param1", param1);
        args.putString("param2", param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        // Set before anything else, because initViews and submitDetails reach preferences and
        // dialogs through it; the cast throws ClassCastException unless the host is a
        // FragmentActivity.
        this.activity = (FragmentActivity) context;
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            param1 = getArguments().getString("param1");
            param2 = getArguments().getString("param2");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The host must be an AppCompatActivity with a support action bar, since the returned bar
        // is used without a null check; the up arrow gives the user a way back out of the form.
        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        actionBar.setHomeAsUpIndicator(R.drawable.abc_ic_ab_back_holo_dark);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(R.string.settings_textngo);

        rootView = inflater.inflate(R.layout.fragment_textngo, container, false);
        initViews();
        return rootView;
    }

    private void initViews() {
        carColor = (EditText) rootView.findViewById(R.id.car_color);
        carType = (EditText) rootView.findViewById(R.id.car_type);
        licensePlate = (EditText) rootView.findViewById(R.id.license_plate);
        contactNumber = (EditText) rootView.findViewById(R.id.contact_number);
        contactNumber.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                // Only the done action submits and reports the event as handled; any other action
                // returns false, so the editor's default handling still runs.
                if (id == EditorInfo.IME_ACTION_DONE) {
                    submitDetails();
                    return true;
                }
                return false;
            }
        });
        Button btn = (Button) rootView.findViewById(R.id.submit_button);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submitDetails();
            }
        });

        // A key that was never saved yields an empty string, so a first visit shows blank fields.
        SharedPreferences prefs = activity.getSharedPreferences("MyPrefs", activity.MODE_PRIVATE);
        String colorString = prefs.getString("TEX_N_GO_CAR_COLOR", "");
        String type = prefs.getString("TEX_N_GO_CAR_TYPE", "");
        String licenseString = prefs.getString("TEX_N_GO_LICENSE_PLATE", "");
        String contactString = prefs.getString("TEX_N_GO_CONTACT_NUMBER", "");
        carColor.setText(colorString);
        carType.setText(type);
        licensePlate.setText(licenseString);
        contactNumber.setText(contactString);
    }

    private void submitDetails() {
        // Reset errors.
        carColor.setError(null);
        carType.setError(null);
        licensePlate.setError(null);
        contactNumber.setError(null);

        // Read the entered values.
        String colorString = carColor.getText().toString().trim();
        String type = carType.getText().toString().trim();
        String licenseString = licensePlate.getText().toString().trim();
        String contactString = contactNumber.getText().toString().trim();

        boolean cancel = false;
        View focusView = null;

        // The checks do not stop at the first failure, so every empty field shows its own error at
        // once. focusView ends on the last failing field in this order: with colour and plate both
        // empty, focus goes to the plate.
        if (TextUtils.isEmpty(colorString)) {
            carColor.setError(getString(R.string.error_field_required));
            focusView = carColor;
            cancel = true;
        }
        if (TextUtils.isEmpty(type)) {
            carType.setError(getString(R.string.error_field_required));
            focusView = carType;
            cancel = true;
        }
        if (TextUtils.isEmpty(licenseString)) {
            licensePlate.setError(getString(R.string.error_field_required));
            focusView = licensePlate;
            cancel = true;
        }
        if (TextUtils.isEmpty(contactString)) {
            contactNumber.setError(getString(R.string.error_field_required));
            focusView = contactNumber;
            cancel = true;
        }

        if (cancel) {
            focusView.requestFocus();
        } else {
            // commit writes synchronously, so the values are stored before the confirmation
            // appears. The extra trim calls leave the already trimmed strings unchanged.
            SharedPreferences prefs = activity.getSharedPreferences("MyPrefs", activity.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("TEX_N_GO_CAR_COLOR", colorString.trim());
            editor.putString("TEX_N_GO_CAR_TYPE", type.trim());
            editor.putString("TEX_N_GO_LICENSE_PLATE", licenseString.trim());
            editor.putString("TEX_N_GO_CONTACT_NUMBER", contactString.trim());
            editor.commit();

            AlertDialog.Builder alert = Utils.messageDialog(activity,
                    activity.getString(R.string.textngo_details_saved),
                    getString(R.string.general_dialog_title_congratulations));
            alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int whichButton) {
                    // Hides the keyboard before going back, so it does not stay open over the
                    // previous screen.
                    Utils.hideKeyboard(activity);
                    dialog.cancel();
                    activity.onBackPressed();
                }
            });
            alert.create().show();
        }
    }
}
