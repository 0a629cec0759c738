/*
 * Password-recovery screen: checks the typed email, posts it with ApiConnection.postPassword while
 * a progress view shows, then reports each message in the reply in a dialog. The button, the
 * keyboard's Done action and execute all run attemptPasswordRecovery. execute exists because this
 * fragment is handed as the Command to the network-failure dialog, which can retry through it.
 */
package com.teldaria.national;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.text.TextUtils;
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

public class ForgotPwdFragment extends Fragment implements Command{

    private FragmentActivity activity;
    private EditText emailField;
    private final String tag = ForgotPwdFragment.class.getSimpleName();
    private View progressView;
    Fragment pendingFragment = null;


    public static ForgotPwdFragment newInstance()
    {
        return new ForgotPwdFragment();
    }

    public void onCreate(Bundle savedInstanceState)
    {
        setHasOptionsMenu(true);
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {

        View view = inflater.inflate( R.layout.fragment_forgot_pwd, container, false);

        // Despite its id, this button starts password recovery.
        Button resetPasswordButton = (Button) view.findViewById(R.id.email_sign_in_button);
        resetPasswordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                attemptPasswordRecovery();
            }
        });

        progressView = view.findViewById(R.id.progressBar);
        emailField = (EditText) view.findViewById(R.id.email);
        emailField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                // Only the Done action is consumed; other editor actions return false so default
                // handling continues.
                if (id == EditorInfo.IME_ACTION_DONE) {
                    attemptPasswordRecovery();
                    return true;
                }
                return false;
            }
        });

        ((AppCompatActivity)getActivity()).getSupportActionBar().setTitle(Html.fromHtml("<font color='#ffffff'>Forgot Password</font>"));
        ((AppCompatActivity)getActivity()).getSupportActionBar().setHomeAsUpIndicator(R.drawable.abc_ic_ab_back_holo_dark);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }



    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Assumes the host is a FragmentActivity; any other Context makes this cast throw.
        activity = (FragmentActivity) context;

    }

    /**
     * Checks emptiness first, then the email pattern. On either error the field gets the message
     * and focus, and no request is sent.
     */
    public void attemptPasswordRecovery() {
        // Reset errors.
        emailField.setError(null);

        // Store values at the time of the recovery attempt.
        String email = emailField.getText().toString();


        boolean cancel = false;
        View focusView = null;

        // Check for a valid email address.
        if (TextUtils.isEmpty(email)) {
            emailField.setError(getString(R.string.error_field_required));
            focusView = emailField;
            cancel = true;
        } else if (!isValidEmail(email)) {
            emailField.setError(getString(R.string.error_invalid_email));
            focusView = emailField;
            cancel = true;
        }



        if (cancel) {
            // There was an error; don't attempt recovery and focus the
            // form field with an error.
            focusView.requestFocus();
        } else {

                // Shown before the request and hidden in both callbacks.
                progressView.setVisibility(View.VISIBLE);

                ApiConnection.postPassword(email, new HttpApiAdapter() {
                    @Override
                    public void onSuccess(int statusCode, Object response) {
                        progressView.setVisibility(View.GONE);
                        // A reply that comes after this screen was closed is dropped: the fragment
                        // no longer has an activity to take its strings from.
                        if (getActivity() == null) return;
                        if (response != null) {
                            // The reply is read as a JSON array whose element at index 1 holds
                            // message objects. Each has a "data" object with an int "message" and
                            // a string "userId". A missing key throws JSONException, which ends in
                            // the error toast.
                            JSONArray array = (JSONArray) response;

                            try {
                                JSONArray dataArray = array.getJSONArray(1);
                                for (int i = 0; i < dataArray.length(); i++) {

                                    JSONObject msgObject = dataArray.getJSONObject(i);
                                    JSONObject dataObject = msgObject.getJSONObject("data");
                                    final int message = dataObject.getInt("message");
                                    dataObject.getString("userId");

                                    String title = "";
                                    String msg = "";

                                    // Codes 1 (sent), 0 (no user found) and 2 (general error) pick
                                    // the text; any other code gives an empty title and message.
                                    if (message == 2) {
                                        title = getString(R.string.general_error_title);
                                        msg = getString(R.string.general_error);
                                    } else if (message == 1) {
                                        title = getString(R.string.forgot_password_fragment_title_success);
                                        msg = getString(R.string.forgot_pasword_fragment_message_sucess);
                                    } else if (message == 0) {
                                        title = getString(R.string.general_error_title);
                                        msg = getString(R.string.forgot_password_no_users_found);
                                    }


                                    // One dialog is shown for each element of the data array.
                                    AlertDialog.Builder builder = Utils.messageDialog(activity, msg, title);

                                    builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {


                                            // Pressing Ok leaves the screen for every code except
                                            // 0, so after "no users found" the user can correct
                                            // the email and retry.
                                            if (message != 0) {
                                                activity.onBackPressed();

                                            }

                                        }
                                    });

                                    builder.create().show();
                                }

                            } catch (JSONException e) {

                                Toast.makeText(activity, R.string.general_error, Toast.LENGTH_LONG).show();
                                e.printStackTrace();
                            }
                        } else {
                            Toast.makeText(activity, "Connection Error.", Toast.LENGTH_LONG).show();
                        }


                    }


                    @Override
                    public void onFailure(Throwable e) {

                        progressView.setVisibility(View.GONE);

                        // This fragment is passed as the Command, so a retry from the dialog
                        // re-runs attemptPasswordRecovery through execute.
                        Utils.dialogNetworkFailed(activity, ForgotPwdFragment.this);
                        e.printStackTrace();
                    }
                });
        }
    }
    private boolean isValidEmail(String email)
    {
        // Validates against Android's built-in email address pattern.
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }


    @Override
    public void execute(String... args) {
        attemptPasswordRecovery();
    }
}
