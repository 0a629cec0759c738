/*
 * Lets a signed-in user view and change their profile. When the view is created, the stored user
 * id is read from preferences, the form fields are bound and given input filters, and a detail
 * request fills the email, name, last name and postal code. Saving, from the button or from the
 * keyboard's done action on the postal code, checks the four fields locally and, if all pass,
 * posts them with the same id; the reply's code picks the dialog that is shown. Network failures
 * go through Utils.dialogNetworkFailed with a tag that execute maps back to the request to repeat.
 */
package com.teldaria.national;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserEditFragment extends Fragment implements Command {

    private final String logTag = UserEditFragment.class.getSimpleName();
    private View rootView;
    /**
     * Host activity captured in onAttach; every toast, dialog and preference read in this fragment
     * goes through it rather than through getActivity().
     */
    private FragmentActivity activity;
    /**
     * Read from "MyPrefs" under "UserId" in initViews, defaulting to "0"; sent with both the
     * detail request and the edit request.
     */
    private String userId;
    /**
     * Shown while a request runs and hidden first thing in every callback, including the callbacks
     * that return early.
     */
    private View progressBar;

    /**
     * Bound in initViews; getInfo writes them from the server reply and attemptToUpdateProfile
     * reads them back.
     */
    private EditText emailField, nameField, lastNameField, zipField;

    public static UserEditFragment newInstance() {
        return new UserEditFragment();
    }

    public UserEditFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching to the container, since the fragment manager adds the
        // returned view itself.
        rootView = inflater.inflate(R.layout.fragment_user_edit, container, false);

        // initViews must run before getInfo, because getInfo reads userId and progressBar, which
        // initViews sets.
        initViews();
        getInfo();

        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setHomeAsUpIndicator(R.drawable.abc_ic_ab_back_holo_dark);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(Html.fromHtml("<font color='#ffffff'>Your Details</font>"));

        return rootView;
    }

    private void initViews() {
        // activity is set in onAttach, which the framework calls before onCreateView, so it is
        // non-null here.
        SharedPreferences prefs = activity.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
        userId = prefs.getString("UserId", "0");
        // The layout's sign-in button id is used for the save button.
        Button saveButton = (Button) rootView.findViewById(R.id.email_sign_in_button);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                attemptToUpdateProfile();
            }
        });
        progressBar = rootView.findViewById(R.id.progressBar);
        emailField = (EditText) rootView.findViewById(R.id.email);
        nameField = (EditText) rootView.findViewById(R.id.user_name);
        lastNameField = (EditText) rootView.findViewById(R.id.user_last_name);


        zipField = (EditText) rootView.findViewById(R.id.user_zip);
        // Only the done key submits; other editor actions return false so the keyboard's default
        // handling still applies.
        zipField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                if (id == EditorInfo.IME_ACTION_DONE) {
                    attemptToUpdateProfile();
                    return true;
                }
                return false;
            }
        });

        // Rejects a whole insertion if any of its characters is neither a letter nor a space:
        // returning "" drops the inserted text, returning null keeps it unchanged. Typing "Ann"
        // passes one character at a time, while pasting "Ann3" inserts nothing because the digit
        // rejects the whole chunk.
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
        // Same rule for the postal code, but only letters and digits pass, so pasting "AB1 2CD"
        // with its space inserts nothing.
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
        // setFilters replaces the field's whole filter array, including any length limit declared
        // in the layout.
        nameField.setFilters(new InputFilter[]{nameFilter});
        lastNameField.setFilters(new InputFilter[]{nameFilter});
        zipField.setFilters(new InputFilter[]{zipFilter});
        TextView termsText = (TextView) rootView.findViewById(R.id.terms);
        termsText.setLinkTextColor(Color.BLACK);
        termsText.setMovementMethod(LinkMovementMethod.getInstance());
        termsText.setText(Html.fromHtml("Changing your email address requires you to confirm your new email and to re-log in."));

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Fetches the profile for userId. The reply is read as a JSON array whose element at index 1
     * is an array of items, each holding a "data" object with an int "message". Code 1 fills the
     * four fields; any other code shows a general error whose OK button leaves the screen. Several
     * items are handled in turn, so the last item's values stay in the fields.
     */
    public void getInfo() {
        progressBar.setVisibility(View.VISIBLE);
        ApiConnection.getUserDetail(userId, new HttpApiAdapter() {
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
                        // getJSONArray(1) throws if the reply has fewer than two elements or index
                        // 1 is not an array, which lands in the catch below.
                        JSONArray items = jsonResponse.getJSONArray(1);
                        for (int i = 0; i < items.length(); i++) {

                            JSONObject jObject = items.getJSONObject(i);
                            JSONObject json = jObject.getJSONObject("data");

                            int message = json.getInt("message");
                            if (message == 1) {
                                // The value is not kept, but a reply without "userId" throws here
                                // and ends in the error toast before any field is filled.
                                json.getString("userId");
                                String email = json.getString("email");
                                String name = json.getString("name");
                                String pc = json.getString("postalCode");
                                String lastName = json.getString("lastName");

                                emailField.setText(email);
                                nameField.setText(name);
                                lastNameField.setText(lastName);
                                zipField.setText(pc);
                            } else {
                                String errorTitle = getString(R.string.general_error_title);
                                String errorText = getString(R.string.general_error);
                                AlertDialog.Builder alertDialog = Utils.messageDialog(activity, errorText, errorTitle);
                                alertDialog.setPositiveButton("Ok",
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                // Leaves the screen, since there is no loaded
                                                // profile to edit.
                                                activity.onBackPressed();
                                            }
                                        });
                                alertDialog.create().show();
                            }
                        }
                    } catch (JSONException e) {
                        // Any missing key or wrong type in the reply ends here; fields already
                        // filled by earlier items keep their values.
                        Toast.makeText(activity, R.string.general_error, Toast.LENGTH_LONG).show();
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Throwable error) {
                progressBar.setVisibility(View.GONE);
                // "GET_USER_DETAIL" is the tag execute matches to call getInfo again.
                Utils.dialogNetworkFailed(activity, UserEditFragment.this, "GET_USER_DETAIL");
                error.printStackTrace();
            }
        });
    }

    @Override
    public void onAttach(Context context) {
        // The cast throws ClassCastException if the host is not a FragmentActivity.
        activity = (FragmentActivity) context;
        super.onAttach(context);
    }

    /**
     * Every check runs, so each bad field gets its own error, and focusView ends on the last
     * failing field in the order name, postal code, last name, email. Example: a one-letter name
     * and an empty email mark both fields and focus the email. Values are sent untrimmed, so
     * spaces count toward the 2 to 30 name length.
     */
    public void attemptToUpdateProfile() {
        View focusView = null;
        boolean cancel = false;
        // Clears errors left from an earlier attempt so only the current problems are shown.
        emailField.setError(null);
        lastNameField.setError(null);
        nameField.setError(null);
        zipField.setError(null);

        String emailEdit = emailField.getText().toString();
        String nameEdit = nameField.getText().toString();
        String lastNameEdit = lastNameField.getText().toString();
        String zipCodeEdit = zipField.getText().toString();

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
        // An empty email gets the required-field message instead of the pattern message.
        if (TextUtils.isEmpty(emailEdit)) {
            emailField.setError(getString(R.string.error_field_required));
            focusView = emailField;
            cancel = true;
        } else if (!isValidEmail(emailEdit)) {
            emailField.setError(getString(R.string.error_invalid_email));
            focusView = emailField;
            cancel = true;
        }

        // cancel is only set together with focusView, so focusView is non-null in this branch.
        if (cancel) {
            focusView.requestFocus();
        } else {
            progressBar.setVisibility(View.VISIBLE);
            // The userId from preferences identifies the account being changed; the four values go
            // as typed.
            ApiConnection.postUserEdit(userId, nameEdit, lastNameEdit, emailEdit, zipCodeEdit, new HttpApiAdapter() {
                @Override
                public void onSuccess(int statusCode, Object response) {
                    progressBar.setVisibility(View.GONE);
                    // Same early return as in getInfo for a reply that arrives after the screen
                    // has closed.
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
                                // A reply without "userId" throws here and lands in the catch, so
                                // no dialog is shown for that item.
                                json.getString("userId");
                                String title = "";
                                String msg = "";
                                // Maps the code to a dialog: 1 updated, 2 general error, 3 email
                                // already in use, 0 account not found. Any other value leaves both
                                // title and message empty.
                                if (message == 2) {
                                    title = getString(R.string.general_error_title);
                                    msg = getString(R.string.general_error);
                                } else if (message == 1) {
                                    title = getString(R.string.general_dialog_title_congratulations);
                                    msg = getString(R.string.user_edit_fragment_account_updated);
                                } else if (message == 3) {
                                    title = getString(R.string.general_error_title);
                                    msg = getString(R.string.user_edit_fragment_email_already_exists);
                                } else if (message == 0) {
                                    title = getString(R.string.general_error_title);
                                    msg = getString(R.string.user_edit_fragment_account_doesnt_exist);
                                }
                                AlertDialog.Builder alertDialog = Utils.messageDialog(activity, msg, title);
                                alertDialog.setPositiveButton("Ok",
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                // For every code except 0, OK hides the keyboard and
                                                // leaves the screen; with 0 the dialog closes and
                                                // the form stays open.
                                                if (message != 0) {
                                                    Utils.hideKeyboard(activity);
                                                    activity.onBackPressed();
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
                    progressBar.setVisibility(View.GONE);
                    // "EDIT_USER" makes execute call attemptToUpdateProfile again, which checks
                    // the fields' current values before resending.
                    Utils.dialogNetworkFailed(activity, UserEditFragment.this, "EDIT_USER");
                    error.printStackTrace();
                }
            });
        }
    }

    /**
     * Uses the platform email pattern and needs the whole string to match, so an untrimmed leading
     * or trailing space fails.
     */
    private boolean isValidEmail(String email) {
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * Checks length only, 2 to 30 characters inclusive; which characters are allowed is enforced
     * by the input filter.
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
        // args must hold at least one element or this throws ArrayIndexOutOfBoundsException; a tag
        // matching neither branch does nothing.
        String action = args[0];
        if(action.equals("GET_USER_DETAIL")){
            getInfo();
        } else if (action.equals("EDIT_USER")) {
            attemptToUpdateProfile();
        }
    }
}
