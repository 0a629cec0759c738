/*
 * Shows a form with current, new and confirm-password fields, checks them locally and posts the
 * change with ApiConnection.postChangePassword. Three things run changePassword: the button click,
 * the Done key on the confirm field, and execute, which is the Command hook given to the
 * network-failure dialog. The user id comes from the "MyPrefs" shared preferences. The
 * asynchronous callbacks show their toasts and dialogs against the activity saved in onAttach. A
 * success reply shows a dialog whose OK button hides the keyboard and returns to the previous
 * screen.
 */
package com.teldaria.national;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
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

public class UserPasswordFragment extends Fragment implements Command {

    private final String TAG = UserPasswordFragment.class.getSimpleName();


    private EditText currentPasswordField;
    private EditText passwordField;
    private EditText confirmPasswordField;
    private FragmentActivity activity;
    private View rootView;
    private View progressBar;

    public static UserPasswordFragment newInstance() {
        return new UserPasswordFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_user_password, container, false);
        // This must run after inflation, because initViews finds every field inside rootView and
        // changePassword reads those fields.
        initViews();
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setHomeAsUpIndicator(R.drawable.abc_ic_ab_back_holo_dark);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(Html.fromHtml("<font color='#ffffff'>Change Password</font>"));

        return rootView;
    }

    private void initViews() {
        // The button is found by the layout id email_sign_in_button. A click takes the same path
        // as pressing Done on the confirm field.
        Button changePasswordButton = (Button) rootView.findViewById(R.id.email_sign_in_button);
        changePasswordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                changePassword();
            }
        });

        progressBar = rootView.findViewById(R.id.progressBar);
        currentPasswordField = (EditText) rootView.findViewById(R.id.current_password);
        passwordField = (EditText) rootView.findViewById(R.id.password);
        confirmPasswordField = (EditText) rootView.findViewById(R.id.password1);
        confirmPasswordField
                .setOnEditorActionListener(new TextView.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(TextView textView, int id,
                                                  KeyEvent keyEvent) {
                        // Only the Done action submits. Returning false for any other action
                        // leaves it to the default handling.
                        if (id == EditorInfo.IME_ACTION_DONE) {
                            changePassword();
                            return true;
                        }
                        return false;
                    }
                });
    }

    @Override
    public void onAttach(Context context) {
        // Saved for the network callbacks in changePassword, which show toasts and dialogs against
        // this activity. The cast requires the host to be a FragmentActivity.
        activity = (FragmentActivity) context;
        super.onAttach(context);
    }

    Fragment fragment = null;

    /**
     * This fragment is passed as the Command to Utils.dialogNetworkFailed. execute ignores its
     * parameters and reruns the whole flow, reading the fields again.
     */
    @Override
    public void execute(String... param) {
        changePassword();
    }

    public void changePassword() {
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
        // Falls back to "0" when no id is stored, and the post still goes ahead with that value.
        String userId = sharedPreferences.getString("UserId", "0");

        // Reset errors.
        passwordField.setError(null);
        // Errors from an earlier attempt are cleared first, so only the problems of this attempt
        // are shown.
        confirmPasswordField.setError(null);
        currentPasswordField.setError(null);

        // Store values at the time of the change attempt.
        String currentPwd = currentPasswordField.getText().toString();
        String pwd = passwordField.getText().toString();
        String confPwd = confirmPasswordField.getText().toString();

        // All three checks run even after one fails, so every bad field shows its error, and
        // focusView ends up on the last failing field. For example, an empty current password with
        // new "abc" and confirm "abd" marks all three fields and focuses the confirm field.
        boolean cancel = false;
        View focusView = null;

        // The current password is only checked for being present. The server decides whether it is
        // correct, and reply message 3 reports a wrong one.
        if (Utils.isNullOrEmpty(currentPwd)) {
            currentPasswordField.setError(getString(R.string.error_field_required));
            focusView = currentPasswordField;
            cancel = true;
        }

        // Check for a valid password.
        if (!isPasswordValid(pwd)) {
            passwordField.setError(getString(R.string.error_invalid_password));
            focusView = passwordField;
            cancel = true;
        }

        // Compares the new password with the confirmation exactly, case included.
        if (!passwordsMatch(pwd, confPwd)) {
            confirmPasswordField.setError(getString(R.string.error_invalid_match));
            focusView = confirmPasswordField;
            cancel = true;
        }


        if (cancel) {
            // There was an error; don't attempt posting and focus the last
            // form field with an error.
            focusView.requestFocus();
        } else {
            // Show a progress spinner (loading indicator) and post the password change.

            progressBar.setVisibility(View.VISIBLE);
            {
                    // The current password is sent along with the new one. The spinner shown above
                    // is hidden again in both onSuccess and onFailure.
                    ApiConnection.postChangePassword(userId, pwd, currentPwd, new HttpApiAdapter() {
                            @Override
                            public void onSuccess(int statusCode, Object response) {

                                progressBar.setVisibility(View.GONE);
                                // A null body is treated as a connection problem, not as a reply.
                                if (response == null) {
                                    Toast.makeText(activity, "Connection Error.", Toast.LENGTH_LONG).show();
                                    return;
                                } else {
                                    // The reply must be a JSON array whose element at index 1 is
                                    // an array of objects. Each object holds a data object with an
                                    // integer message and a userId.
                                    JSONArray resp = (JSONArray) response;
                                    try {
                                        JSONArray jsonArray = resp.getJSONArray(1);
                                        // One dialog is built for each entry, so a reply with
                                        // several entries stacks several dialogs.
                                        for (int i = 0; i < jsonArray.length(); i++) {
                                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                                            JSONObject innerObject = jsonObject.getJSONObject("data");
                                            final int message = innerObject.getInt("message");
                                            final String userId = innerObject.getString("userId");


                                            String title = "";
                                            String msg = "";
                                            // Message 1 means success and 3 means the current
                                            // password was rejected. Any other value gets the
                                            // generic error text.
                                            if (message == 1) {
                                                title = getString(R.string.general_dialog_title_congratulations);
                                                msg = getString(R.string.password_fragment_change_password_success);
                                            } else if (message == 3) {
                                                title = getString(R.string.general_error_title);
                                                msg = getString(R.string.password_fragment_invalid_current_pwd);
                                            } else {
                                                title = getString(R.string.general_error_title);
                                                msg = getString(R.string.general_error);
                                            }

                                            AlertDialog.Builder builder = Utils.messageDialog(activity, msg, title);

                                            builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int which) {
                                                    // Only a successful change leaves the screen: the
                                                    // keyboard is hidden first, then onBackPressed goes
                                                    // back. On an error the dialog just closes and the
                                                    // form stays open for another try.
                                                    if (message == 1) {
                                                        Utils.hideKeyboard(activity);
                                                        activity.onBackPressed();
                                                    }

                                                }
                                            });
                                            builder.create().show();
                                        }

                                    } catch (JSONException e) {
                                        // A malformed reply is only logged. The spinner is already
                                        // hidden, so the form stays usable, but no message is
                                        // shown.
                                        e.printStackTrace();
                                    }
                                }

                            }

                            @Override
                            public void onFailure(Throwable error) {
                                // The spinner is hidden before the failure dialog offers a retry
                                // through execute.
                                progressBar.setVisibility(View.INVISIBLE);
                                Utils.dialogNetworkFailed(activity, UserPasswordFragment.this);
                                error.printStackTrace();
                            }
                        }

                );
            }


        }

    }

    private boolean isPasswordValid(String password) {
        // At least five characters: "abcd" fails and "abcde" passes. No other rule is applied.
        return password.length() >= 5;
    }

    private boolean passwordsMatch(String password, String confPassword) {
        return password.equals(confPassword);
    }

}
