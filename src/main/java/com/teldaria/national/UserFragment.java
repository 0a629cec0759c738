/*
 * Registers a new account. When the view is created, a stored "UserId" other than "0" sends the
 * user back; otherwise the form is bound, the last saved coordinates are read from preferences and
 * input filters are set. attemptRegister checks six fields locally, then posts them with the
 * device's ANDROID_ID and the coordinates. A success reply stores the new id and the entered name
 * and email in preferences and, after the dialog, shows the find-parking screen. The progress
 * bar's visibility also serves as an in-flight flag that blocks repeat submissions.
 */
package com.teldaria.national;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.teldaria.national.common.ApiConnection;
import com.teldaria.national.common.Command;
import com.teldaria.national.common.HttpApiAdapter;
import com.teldaria.national.common.Utils;
import com.teldaria.national.model.SideMenuItem;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Register new user
 */

public class UserFragment extends Fragment implements Command {

    private final String logTag = UserFragment.class.getSimpleName();
    private View rootView;

    /**
     * Set in onAttach; onCreateView reads preferences through it before anything else, and later
     * code uses it for toasts, dialogs and MainActivity navigation.
     */
    private FragmentActivity activity;
    private EditText emailField, passwordField, confirmPasswordField;
    private EditText nameField, lastNameField, zipField;
    private View loginForm, progressBar;
    private View emailLoginForm;

    /**
     * Filled from the "lat" and "lng" preference strings in bindViews, 0.0 when absent, and sent
     * with the registration request.
     */
    private double latitude = 0.0;
    private double longitude = 0.0;
    private final int minLength = 6;

    public UserFragment() {
    }

    public static UserFragment newInstance() {
        return new UserFragment();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A "UserId" other than the default "0" means a user is already signed in. In that case
        // the screen backs out (once the running transaction is done) and returns no view.
        SharedPreferences prefs = activity.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
        String userId = prefs.getString("UserId", "0");
        if (!userId.equals("0")) {
            new Handler().post(activity::onBackPressed);
            return null;
        }
        rootView = inflater.inflate(R.layout.fragment_user_register, container, false);

        // bindViews reuses the preferences already opened for the signed-in check.
        bindViews(prefs);

        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(Html.fromHtml("<font color='#ffffff'>Register</font>"));
        // The cast needs the host to be MainActivity. When getBackToSomeMenuFragment returns false
        // the up arrow is shown; otherwise the side-menu title and selection are set to REGISTER.
        boolean fromSideMenu = !((MainActivity) activity).getBackToSomeMenuFragment();
        if (fromSideMenu) {
            ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            ((AppCompatActivity) getActivity()).getSupportActionBar().setHomeAsUpIndicator(R.drawable.abc_ic_ab_back_holo_dark);
        } else {
            ((MainActivity) getActivity()).setTitleAndItemOnSideMenu(SideMenuItem.REGISTER);
        }
        return rootView;
    }

    private void bindViews(SharedPreferences prefs) {
        Button signUpButton = (Button) rootView.findViewById(R.id.email_sign_in_button);
        signUpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                attemptRegister();
            }
        });

        TextView alreadyHaveAccount = (TextView) rootView.findViewById(R.id.already_have_account);
        // No link movement method is set on this view, so a tap reaches the click listener below,
        // which opens the sign-in screen.
        alreadyHaveAccount.setText(Html.fromHtml("Already have an account? <b><a href='#'>Sign In</a></b>"));
        alreadyHaveAccount.setLinkTextColor(Color.BLACK);
        alreadyHaveAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d(logTag, "click");
                ((MainActivity) activity).displayView(SideMenuItem.SIGN_IN);
            }
        });
        // Stored as strings; Double.valueOf throws NumberFormatException on a non-numeric value,
        // which would abort view creation.
        String lat = prefs.getString("lat", "0");
        String lng = prefs.getString("lng", "0");
        latitude = Double.valueOf(lat);
        longitude = Double.valueOf(lng);
        loginForm = rootView.findViewById(R.id.login_form);
        progressBar = rootView.findViewById(R.id.progressBar);
        emailLoginForm = rootView.findViewById(R.id.email_login_form);
        emailField = (EditText) rootView.findViewById(R.id.email);
        passwordField = (EditText) rootView.findViewById(R.id.password);

        nameField = (EditText) rootView.findViewById(R.id.user_name);
        lastNameField = (EditText) rootView.findViewById(R.id.user_last_name);

        confirmPasswordField = (EditText) rootView.findViewById(R.id.password1);
        // The done key on the confirm-password field submits the form; other actions fall through
        // to default handling.
        confirmPasswordField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                if (id == EditorInfo.IME_ACTION_DONE) {
                    attemptRegister();
                    return true;
                }
                return false;
            }
        });
        zipField = (EditText) rootView.findViewById(R.id.user_zip);
        // Rejects a whole insertion if any character is not a letter or a space; "" drops it, null
        // accepts it. Pasting "O'Neil" inserts nothing because of the apostrophe.
        InputFilter nameFilter = new InputFilter() {
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                for (int i = start; i < end; i++) {
                    if (!Character.isLetter(source.charAt(i)) && !Character.isSpaceChar(source.charAt(i))) {
                        return "";
                    }
                }
                return null;
            }
        };
        // Letters and digits only; a space anywhere in a pasted postal code drops the whole paste.
        InputFilter zipFilter = new InputFilter() {
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                for (int i = start; i < end; i++) {
                    if (!Character.isLetterOrDigit(source.charAt(i))) {
                        return "";
                    }
                }
                return null;
            }
        };
        nameField.setFilters(new InputFilter[]{nameFilter});
        lastNameField.setFilters(new InputFilter[]{nameFilter});
        zipField.setFilters(new InputFilter[]{zipFilter});
        TextView termsText = (TextView) rootView.findViewById(R.id.terms);
        termsText.setLinkTextColor(Color.BLACK);
        termsText.setMovementMethod(LinkMovementMethod.getInstance());
        // Html.fromHtml renders the anchors as links, and the link movement method set above makes
        // them tappable.
        String termsUrl = "<a href=\"http://www.parkway.example/terms-and-conditions/\"><b>Parkway Terms of Service</b></a> and ";
        String privacyUrl = "<a href=\"http://www.parkway.example/privacy-policy/\"><b>Privacy Policy</b></a>";
        termsText.setText(Html.fromHtml("By clicking the button below, you agree to the " + termsUrl + privacyUrl));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onAttach(Context context) {
        // The cast throws ClassCastException if the host is not a FragmentActivity.
        activity = (FragmentActivity) context;
        super.onAttach(context);
    }

    /**
     * Trims every field, then runs every check so each bad field gets an error; focusView ends on
     * the last failing one in the order password, confirmation, name, postal code, last name,
     * email. Example: a 3-character password that matches its confirmation fails only the password
     * check (minimum 5). Nothing is sent unless every check passes and no request is already
     * running.
     */
    public void attemptRegister() {
        View focusView = null;
        boolean cancel = false;
        emailField.setError(null);
        passwordField.setError(null);
        confirmPasswordField.setError(null);
        lastNameField.setError(null);
        nameField.setError(null);
        zipField.setError(null);
        // Because of the trim, "  Al " counts as 2 characters and passes the name check; the
        // trimmed values are what gets sent and stored.
        String emailEdit = emailField.getText().toString().trim();
        String passwordEdit = passwordField.getText().toString().trim();
        String confirmPasswordEdit = confirmPasswordField.getText().toString().trim();
        String nameEdit = nameField.getText().toString().trim();
        String lastNameEdit = lastNameField.getText().toString().trim();
        String zipCodeEdit = zipField.getText().toString().trim();
        if (!isValidPassword(passwordEdit)) {
            passwordField.setError(getString(R.string.error_invalid_password));
            focusView = passwordField;
            cancel = true;
        }
        if (!passwordsMatch(passwordEdit, confirmPasswordEdit)) {
            confirmPasswordField.setError(getString(R.string.error_invalid_match));
            focusView = confirmPasswordField;
            cancel = true;
        }
        if (!isValidName(nameEdit)) {
            nameField.setError(getString(R.string.error_invalid_name));
            focusView = nameField;
            cancel = true;
        }
        if (!isValidZip(zipCodeEdit)) {
            zipField.setError(getString(R.string.error_invalid_zip));
            focusView = zipField;
            cancel = true;
        }

        if (!isValidName(lastNameEdit)) {
            lastNameField.setError(getString(R.string.error_invalid_last_name));
            focusView = lastNameField;
            cancel = true;
        }
        if (TextUtils.isEmpty(emailEdit)) {
            emailField.setError(getString(R.string.error_field_required));
            focusView = emailField;
            cancel = true;
        } else if (!isValidEmail(emailEdit)) {
            emailField.setError(getString(R.string.error_invalid_email));
            focusView = emailField;
            cancel = true;
        }
        if (cancel) {
            // cancel is only set together with focusView, so focusView is non-null here.
            focusView.requestFocus();
        } else if (progressBar.getVisibility() != View.VISIBLE) {
            // The bar shows while a request runs, so a second tap sends nothing.
            progressBar.setVisibility(View.VISIBLE);
            // ANDROID_ID is sent to identify the device with the registration.
            String android_id = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
            ApiConnection.postRegister(android_id, nameEdit, lastNameEdit, emailEdit, passwordEdit, zipCodeEdit, latitude, longitude, new HttpApiAdapter() {
                @Override
                public void onSuccess(int statusCode, Object response) {
                    progressBar.setVisibility(View.GONE);
                    // A reply that comes after this screen was closed is dropped: the fragment no
                    // longer has an activity to take its strings from.
                    if (getActivity() == null) return;
                    if (response == null) {
                        Toast.makeText(activity, "Connection Error.", Toast.LENGTH_LONG).show();
                    } else {
                        JSONArray jsonResponse = (JSONArray) response;
                        try {
                            JSONArray items = jsonResponse.getJSONArray(1);
                            for (int i = 0; i < items.length(); i++) {

                                JSONObject jObject = items.getJSONObject(i);
                                JSONObject json = jObject.getJSONObject("data");

                                final int message = json.getInt("message");
                                // Either key missing throws, so no dialog is shown for this item or
                                // any later one. A registered user is signed in with the new id.
                                final String userId = json.getString("userId");
                                // A reply without "sql" also throws here; the value itself is not
                                // kept.
                                json.getString("sql");
                                String title = "";
                                String msg = "";
                                // Codes: 1 registered, 2 general error, 0 user already exists; any
                                // other value leaves the dialog title and message empty.
                                if (message == 2) {
                                    title = getString(R.string.general_error_title);
                                    msg = getString(R.string.general_error);
                                } else if (message == 1) {
                                    title = getString(R.string.general_dialog_title_congratulations);
                                    msg = getString(R.string.user_fragment_registered_success);
                                    // commit writes synchronously, so the new id is saved before
                                    // the OK handler navigates; the stored name and email are the
                                    // trimmed form values, not server data.
                                    activity.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE).edit().putString("UserId", userId).putString("NAME", nameEdit)
                                            .putString("LAST_NAME", lastNameEdit).putString("EMAIL", emailEdit).commit();
                                } else if (message == 0) {
                                    title = getString(R.string.general_error_title);
                                    msg = getString(R.string.user_fragment_user_already_exists);
                                }
                                AlertDialog.Builder alertDialog = Utils.messageDialog(activity, msg, title);
                                alertDialog.setPositiveButton("OK",
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                // The dialog closes for every code; only code 1
                                                // moves on.
                                                dialog.cancel();
                                                // Only success leaves for the find-parking screen;
                                                // after an error the filled form stays for
                                                // correction.
                                                if (message == 1) {
                                                    Utils.hideKeyboard(activity);
                                                    ((MainActivity) activity).displayView(SideMenuItem.FIND_PARKING);
                                                }
                                            }
                                        });
                                alertDialog.create().show();
                            }
                        } catch (JSONException e) {
                            Toast.makeText(activity, R.string.general_error, Toast.LENGTH_LONG).show();
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onFailure(Throwable error) {
                    // INVISIBLE still counts as not VISIBLE in attemptRegister's guard, so the
                    // next attempt is allowed.
                    progressBar.setVisibility(View.INVISIBLE);
                    // No tag is passed; execute here ignores its arguments and simply reruns
                    // attemptRegister.
                    Utils.dialogNetworkFailed(activity, UserFragment.this);
                    error.printStackTrace();
                }
            });
        }
    }

    /**
     * Uses the platform email pattern; the whole trimmed string must match.
     */
    private boolean isValidEmail(String email) {
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * At least 5 characters after trimming, with no upper bound or character rules.
     */
    private boolean isValidPassword(String password) {
        return password.length() >= 5;
    }

    /**
     * Exact, case-sensitive comparison of the two trimmed values.
     */
    private boolean passwordsMatch(String password, String confirmPassword) {
        return password.equals(confirmPassword);
    }

    /**
     * Checks length only, 2 to 30 characters inclusive; the input filter limits which characters
     * can be entered.
     */
    private boolean isValidName(String name) {
        return name.length() >= 2 && name.length() <= 30;
    }

    /**
     * Length 2 to 8 inclusive: "12345" passes, "1" fails.
     */
    private boolean isValidZip(String zipCode) {
        return zipCode.length() >= 2 && zipCode.length() <= 8;
    }

    @Override
    public void execute(String... args) {
        // Any arguments, including none, rerun registration with the fields' current values.
        attemptRegister();
    }
}
