/*
 * Contact form that validates an email, a picked issue or department, and comments, then posts
 * them with the device's ANDROID_ID through ApiConnection.postComment. The fragment's arguments
 * decide the mode. With a coupon barcode and location it is a coupon issue report using the issue
 * list; otherwise it is a general help form using the department list. The picker is an
 * AlertDialog built once in buildOptionsDialog and opened by tapping the read-only dropdown field,
 * which it fills with the chosen text. On a network failure the fragment hands itself to
 * Utils.dialogNetworkFailed as a Command, so that execute can resend the form.
 */
package com.teldaria.national;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.teldaria.national.common.ApiConnection;
import com.teldaria.national.common.Command;
import com.teldaria.national.common.HttpApiAdapter;
import com.teldaria.national.common.Utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContactFragment extends Fragment implements Command {
    private final String logTag = ContactFragment.class.getSimpleName();
    private FragmentActivity activity;
    private View loginForm;
    private View rootView;
    private View progressBar;
    private View emailForm;
    private AlertDialog pickerDialog;
    private EditText emailField;
    private EditText commentsField;
    private View pickerView;
    private EditText issueDropdown;
    private String couponBarcode;
    private String locationName;
    private String[] options;

    /**
     * Position of the last picked row, -1 until the user picks one; the field text, not this
     * index, is what gets validated and sent.
     */
    private int selectedIndex = -1;

    public static ContactFragment newInstance() {
        return new ContactFragment();
    }

    /**
     * Putting both strings in the arguments is what later switches setUpViews into coupon-report
     * mode; a null barcode still counts as that mode, since only getArguments() != null is
     * checked.
     */
    public static ContactFragment newInstance(String couponBarcode, String locationName) {
        ContactFragment fragment = new ContactFragment();
        Bundle args = new Bundle();
        args.putString("barcode", couponBarcode);
        args.putString("location_name", locationName);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.activity = (FragmentActivity) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        this.setHasOptionsMenu(true);
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_contact, container, false);

        this.setUpViews(inflater);
        return rootView;
    }

    private void setUpViews(final LayoutInflater inflater){

        Button submitButton = (Button) rootView.findViewById(R.id.submit_button);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendForm();
            }
        });

        loginForm = rootView.findViewById(R.id.login_form);
        progressBar = rootView.findViewById(R.id.progressBar);
        emailForm = rootView.findViewById(R.id.email_login_form);

        emailField = (EditText)rootView.findViewById(R.id.email);
        commentsField = (EditText)rootView.findViewById(R.id.comments);
        issueDropdown = (EditText)rootView.findViewById(R.id.general_dropdown);
        // Not focusable but clickable, so a tap opens the picker instead of the keyboard and the
        // user cannot type free text.
        issueDropdown.setFocusable(false);
        issueDropdown.setClickable(true);

        // Assumes the host is an AppCompatActivity with a support action bar; otherwise this
        // throws.
        ActionBar actionBar = ((AppCompatActivity) ContactFragment.this.getActivity()).getSupportActionBar();
        if(getArguments() != null){
            couponBarcode = getArguments().getString("barcode");
            locationName = getArguments().getString("location_name");
            actionBar.setTitle(R.string.coupon_detail_report_issue);
            actionBar.setHomeAsUpIndicator(R.drawable.abc_ic_ab_back_holo_dark);
            actionBar.setDisplayHomeAsUpEnabled(true);
            issueDropdown.setHint(R.string.contact_choose_an_issue);
            // Type 1 selects the issue list; any other value selects the department list.
            buildOptionsDialog(1, inflater);

        }else {
            issueDropdown.setHint(R.string.contact_choose_a_department);
            actionBar.setTitle(R.string.menu_title_help);
            buildOptionsDialog(2, inflater);
        }

        // Both branches build pickerDialog before this listener is set, so a tap always finds a
        // dialog to show.
        issueDropdown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickerDialog.show();
            }
        });
    }

    private void buildOptionsDialog(int optionType, final LayoutInflater inflater){
        pickerView = inflater.inflate(R.layout.fragment_filter, null);
        pickerView.setBackgroundResource(R.color.white);
        ListView optionsList = (ListView)pickerView.findViewById(android.R.id.list);
        if(optionType == 1)
            options = getResources().getStringArray(R.array.contact_issue_array);
        else
            options = getResources().getStringArray(R.array.contact_department_array);


        ArrayAdapter<String> optionsAdapter = new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, android.R.id.text1, options);
        optionsList.setAdapter(optionsAdapter);
        optionsList.setDivider(null);

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setView(pickerView)
                // Add action buttons
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

        // Handles a pick. The highlight is reset only on the child views currently on screen, then
        // the tapped row is marked, its text is copied into the field and the dialog closes.
        optionsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position,
                                    long id) {
                for (int i = 0; i < parent.getChildCount(); i++)
                    parent.getChildAt(i).setBackgroundColor(Color.TRANSPARENT);
                v.setBackgroundResource(R.color.light_blue);

                selectedIndex = position;
                issueDropdown.setText(options[position]);
                pickerDialog.cancel();
            }
        });

        pickerDialog= builder.create();
    }

    public void sendForm() {

        // Errors from a previous attempt are cleared first so only this attempt's problems show.
        emailField.setError(null);
        commentsField.setError(null);
        issueDropdown.setError(null);
        String email = emailField.getText().toString();
        String comments = commentsField.getText().toString();
        String issue = issueDropdown.getText().toString();
        boolean cancel = false;
        View focusView = null;

        // Fields are checked in the order email, issue, comments, and each failure overwrites
        // focusView, so focus goes to the last failing field; with an empty email and a one-letter
        // comment, both get errors and focus lands on the comments.
        if (TextUtils.isEmpty(email)) {
            emailField.setError(getString(R.string.error_field_required));
            focusView = emailField;
            cancel = true;
        } else if (!isValidEmail(email)) {
            emailField.setError(getString(R.string.error_invalid_email));
            focusView = emailField;
            cancel = true;
        }

        if (TextUtils.isEmpty(issue)) {
            issueDropdown.setError(getString(R.string.error_field_required));
            focusView = issueDropdown;
            cancel = true;
        }

        if (!isValidComments(comments)) {
            commentsField.setError(getString(R.string.error_field_required));
            focusView = commentsField;
            cancel = true;
        }
        // Added after validation, so the length check sees only what the user typed; with comments
        // "Broken", barcode "123" and location "Main", the text sent is "Broken- 123 Main".
        if(couponBarcode != null)
            comments += "- " + couponBarcode + " " + locationName;

        if (cancel) {
            focusView.requestFocus();
        } else {
            progressBar.setVisibility(View.VISIBLE);
            String deviceUuid = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
            ApiConnection.postComment(email, comments, issue, deviceUuid, new HttpApiAdapter() {
                @Override
                public void onSuccess(int statusCode, Object response) {
                    // Hidden before any early return so the spinner never stays up after a reply.
                    progressBar.setVisibility(View.GONE);
                    // A reply that comes after this screen was closed is dropped: the fragment no
                    // longer has an activity to take its strings from.
                    if (getActivity() == null) return;

                    if(response == null){
                        Toast.makeText(activity, "Connection Error.", Toast.LENGTH_LONG).show();
                        return;
                    }

                    // The reply must be a JSONArray whose element 1 is an array of objects, each
                    // with a "data" object holding an integer "message"; a value of 1 shows the
                    // success dialog, anything else the error one.
                    JSONArray res = (JSONArray) response;
                    try {
                        JSONArray array = res.getJSONArray(1);
                        // One dialog is created per result entry, so several entries stack several
                        // dialogs and an empty array shows none.
                        for(int i = 0; i< array.length(); i++){
                            JSONObject current = array.getJSONObject(i);
                            JSONObject data = current.getJSONObject("data");
                            String messageBoxTitle, message;

                            if(data.getInt("message") == 1) {
                                messageBoxTitle = getString(R.string.contact_form_success_title);
                                message = getString(R.string.contact_form_success_message);
                            } else{
                                messageBoxTitle = getString(R.string.contact_form_error_title);
                                message = getString(R.string.general_error);
                            }

                            AlertDialog.Builder builder = Utils.messageDialog(activity, message, messageBoxTitle);

                            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                }
                            });

                            builder.create().show();
                        }

                    } catch (JSONException e) {
                        // A reply of the wrong shape is only logged: the spinner is already hidden
                        // and no dialog appears.
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(Throwable error) {
                    progressBar.setVisibility(View.INVISIBLE);
                    // Passes this fragment as the Command with code "1", which execute maps back
                    // to sendForm so the same form is sent again.
                    Utils.dialogNetworkFailed(activity, ContactFragment.this, "1");
                    error.printStackTrace();
                }
            });
        }
    }

    /**
     * Uses Android's built-in email pattern and requires the whole string to match, so surrounding
     * spaces fail.
     */
    private boolean isValidEmail(String email) {
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * Counts raw characters with no trimming, so "ok" passes, "k" fails and two spaces pass.
     */
    private boolean isValidComments(String comments) {
        return comments.length() >= 2;
    }

    @Override
    public void execute(String... args) {
        // Only code "1" is acted on and other codes are ignored; an empty args array throws on
        // args[0].
        if(args[0].equals("1")) sendForm();
    }
}
