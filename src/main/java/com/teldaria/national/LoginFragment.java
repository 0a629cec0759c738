/*
 * Validates email and password locally and posts them only if both pass. Then it reads a nested
 * status from the reply: success stores the profile and switches the host to Find Parking, a
 * wrong-credentials status marks the password field, and any other value shows a general error
 * dialog. As the Command for the network-failure dialog, the fragment reruns the login through
 * execute.
 */
package com.teldaria.national;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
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
 * Sign in with email and password. Success stores UserId, NAME, LAST_NAME and EMAIL in MyPrefs
 * (LOG_OUT removes them) and tells the host through onLoginListener.
 */
public class LoginFragment extends Fragment implements Command {

    public interface onLoginListener {
        void onLogin();
    }

    /**
     * onAttach casts the host, so it must be a FragmentActivity implementing onLoginListener, or
     * attaching throws ClassCastException; the other methods further treat it as MainActivity.
     */
    private FragmentActivity activity;
    private onLoginListener loginListener;
    private EditText emailField, passwordField;
    private View progressBar;

    public static LoginFragment newInstance() {
        return new LoginFragment();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = (FragmentActivity) context;
        loginListener = (onLoginListener) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_login, container, false);
        progressBar = rootView.findViewById(R.id.progressBar);
        emailField = (EditText) rootView.findViewById(R.id.email);
        passwordField = (EditText) rootView.findViewById(R.id.password);
        // The keyboard's Done action on the password field submits just like the sign-in button.
        passwordField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                if (id == EditorInfo.IME_ACTION_DONE) {
                    attemptLogin();
                    return true;
                }
                return false;
            }
        });
        rootView.findViewById(R.id.email_sign_in_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                attemptLogin();
            }
        });
        rootView.findViewById(R.id.forgot_password).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                open(ForgotPwdFragment.newInstance());
            }
        });
        rootView.findViewById(R.id.register).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                open(UserFragment.newInstance());
            }
        });
        return rootView;
    }

    @Override
    public void onResume() {
        ((MainActivity) activity).backToSomeMenuFragment(true);
        super.onResume();
    }

    /**
     * Opens a sub-screen the way Settings does: on the back stack, with an up arrow.
     */
    private void open(Fragment fragment) {
        ((MainActivity) activity).backToSomeMenuFragment(false);
        // The back stack entry is named after the fragment class, so Back returns to this form.
        activity.getSupportFragmentManager().beginTransaction().replace(
                R.id.container, fragment).addToBackStack(fragment.getClass().getName()).commit();
    }

    public void attemptLogin() {
        // Errors from an earlier attempt are cleared so only the current ones show.
        emailField.setError(null);
        passwordField.setError(null);
        String email = emailField.getText().toString().trim();
        // Both values are trimmed, so spaces at either end of the password are never sent.
        String password = passwordField.getText().toString().trim();
        View focusView = null;

        // The password is checked before the email, so when both fail, both show errors but focus
        // lands on the email field.
        if (TextUtils.isEmpty(password)) {
            passwordField.setError(getString(R.string.error_field_required));
            focusView = passwordField;
        } else if (password.length() < 5) {
            passwordField.setError(getString(R.string.error_invalid_password));
            focusView = passwordField;
        }
        if (TextUtils.isEmpty(email)) {
            emailField.setError(getString(R.string.error_field_required));
            focusView = emailField;
        } else if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            emailField.setError(getString(R.string.error_invalid_email));
            focusView = emailField;
        }
        if (focusView != null) {
            focusView.requestFocus();
            return;
        }

        // The spinner stays until either callback hides it.
        progressBar.setVisibility(View.VISIBLE);
        ApiConnection.postLogin(email, password, new HttpApiAdapter() {
            @Override
            public void onSuccess(int statusCode, Object response) {
                progressBar.setVisibility(View.GONE);
                // A null body counts as a connection error, not a login failure.
                if (response == null) {
                    Toast.makeText(activity, "Connection Error.", Toast.LENGTH_LONG).show();
                    return;
                }
                try {
                    // [1][0].data: message 1 signed in (with the profile), 0 wrong email or
                    // password, 2 error.
                    JSONObject data = ((JSONArray) response).getJSONArray(1).getJSONObject(0).getJSONObject("data");
                    int message = data.getInt("message");
                    if (message == 1) {
                        // The profile is committed synchronously before onLogin, so the host can
                        // read it from MyPrefs straight away.
                        SharedPreferences.Editor editor = activity.getSharedPreferences(MainActivity.PREFS_NAME, Context.MODE_PRIVATE).edit();
                        editor.putString(MainActivity.USER_ID, data.getString("userId"));
                        editor.putString("NAME", data.getString("name"));
                        editor.putString("LAST_NAME", data.getString("lastName"));
                        editor.putString("EMAIL", data.getString("email"));
                        editor.commit();
                        Utils.hideKeyboard(activity);
                        loginListener.onLogin();
                        ((MainActivity) activity).displayView(SideMenuItem.FIND_PARKING);
                    } else if (message == 0) {
                        // Status 0 puts the incorrect-credentials error on the password field.
                        passwordField.setError(getString(R.string.error_incorrect_password));
                        passwordField.requestFocus();
                    } else {
                        // Any status other than 1 or 0 gets the general error dialog.
                        Utils.messageDialog(activity, getString(R.string.general_error), getString(R.string.general_error_title))
                                .setPositiveButton("OK", null).create().show();
                    }
                } catch (JSONException e) {
                    // A reply that doesn't match the expected shape only prints a trace; the user
                    // sees no message.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Throwable error) {
                progressBar.setVisibility(View.GONE);
                // This fragment is passed as the Command, so retrying from the dialog calls
                // execute.
                Utils.dialogNetworkFailed(activity, LoginFragment.this);
                error.printStackTrace();
            }
        });
    }

    @Override
    public void execute(String... args) {
        // The retry uses whatever the fields hold at that moment, not the values of the failed
        // attempt.
        attemptLogin();
    }
}
