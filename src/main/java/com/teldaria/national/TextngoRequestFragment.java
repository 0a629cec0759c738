/*
 * Sends a valet pickup request by SMS to the phone number given at creation. The form is
 * pre-filled from the car details stored in the "MyPrefs" preferences. The user adds a valet
 * ticket and parking spot, then picks either "now" or a time from a picker dialog, and both paths
 * end in submitRequest. Without the SEND_SMS permission, that method parks the time in pendingTime
 * and asks for the permission; onRequestPermissionsResult replays the call once it is granted.
 * With the permission, all six fields must be non-empty, the four car details are saved back, and
 * on a device with telephony a multi-line message goes to sendSms, which reports progress through
 * broadcast receivers and leaves the screen.
 */
package com.teldaria.national;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.telephony.SmsManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TimePicker;
import android.widget.Toast;

import com.teldaria.national.utils.DeviceUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class TextngoRequestFragment extends Fragment {
    private SharedPreferences preferences;
    private FragmentActivity activity;
    private View rootView;

    private EditText carColor;
    private EditText carType;
    private EditText licensePlate;
    private EditText contactNumber;
    private EditText valetTicket;
    private EditText parkingSpot;
    private String phoneNumber;

    public static final int MY_PERMISSIONS_REQUEST_SEND_SMS = 1;//permission request number for sms

    /**
     * Static, so the time outlives the gap between asking for the permission and the callback that
     * replays submitRequest; it holds the time from the latest attempt made without the
     * permission.
     */
    private static String pendingTime;
    private final String tag=TextngoRequestFragment.class.getSimpleName();

    public static TextngoRequestFragment newInstance(String phoneNumber) {
        TextngoRequestFragment fragment = new TextngoRequestFragment();
        Bundle args = new Bundle();
        args.putString("ARG_PHONE_NUMBER", phoneNumber);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity=(FragmentActivity) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Stays null when no arguments were given; it is only read when the SMS is sent.
            phoneNumber = getArguments().getString("ARG_PHONE_NUMBER");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Loaded before initViews and loadSavedDetails run, because loadSavedDetails reads from it
        // straight away.
        preferences = activity.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
        rootView = inflater.inflate(R.layout.fragment_textngo_request, container, false);
        initViews();
        loadSavedDetails();
        return rootView;
    }

    private void initViews() {
        valetTicket = (EditText) rootView.findViewById(R.id.valet_ticket);
        parkingSpot = (EditText) rootView.findViewById(R.id.parking_spot);
        Button getNowBtn = (Button) rootView.findViewById(R.id.get_now);
        getNowBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The literal "now" goes into the message text in place of a clock time.
                submitRequest("now");
            }
        });
        Button getAtBtn = (Button) rootView.findViewById(R.id.get_at);
        getAtBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showTimePicker();
            }
        });
    }

    /**
     * loads car details from preferences
     */
    private void loadSavedDetails() {
        // The four car fields are bound here rather than in initViews, so submitRequest relies on
        // this method having run; onCreateView calls it before returning the view.
        carColor = (EditText) rootView.findViewById(R.id.car_color);
        carType = (EditText) rootView.findViewById(R.id.car_type);
        licensePlate = (EditText) rootView.findViewById(R.id.license_plate);
        contactNumber = (EditText) rootView.findViewById(R.id.contact_number);

        String colorString = preferences.getString("TEX_N_GO_CAR_COLOR", "");
        String type = preferences.getString("TEX_N_GO_CAR_TYPE", "");
        String licenseString = preferences.getString("TEX_N_GO_LICENSE_PLATE", "");
        String contactString = preferences.getString("TEX_N_GO_CONTACT_NUMBER", "");
        carColor.setText(colorString);
        carType.setText(type);
        licensePlate.setText(licenseString);
        contactNumber.setText(contactString);
    }

    private void showTimePicker() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        LayoutInflater inflater = activity.getLayoutInflater();
        final View dialogView = inflater.inflate(R.layout.dialog_pick_time, null);
        builder.setView(dialogView)
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        TimePicker timePicker = (TimePicker) dialogView.findViewById(R.id.timePicker);
                        // Minutes are not zero-padded, so 14 and 5 give "14:5". Parsing with
                        // "H:mm" still reads 5 as the minute, and formatting with "h:mm a" then
                        // yields "2:05 PM" in an English locale, which is the form placed in the
                        // message.
                        String time = timePicker.getCurrentHour() + ":" + timePicker.getCurrentMinute();
                        try {
                            SimpleDateFormat sdf = new SimpleDateFormat("H:mm");
                            Date dt = sdf.parse(time);
                            sdf = new SimpleDateFormat("h:mm a");
                            String formattedTime = sdf.format(dt);
                            submitRequest(formattedTime);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        dialog.cancel();
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        builder.create().show();
    }

    private void submitRequest(String time) {
        // Checked on every submit, because a runtime permission can be revoked while the app is
        // running; request code 1 lets onRequestPermissionsResult recognise the answer.
        if(ContextCompat.checkSelfPermission(getContext(), android.Manifest.permission.SEND_SMS)!= PackageManager.PERMISSION_GRANTED){
            pendingTime=time;//save time value for later
            //request the permission
            requestPermissions(new String[]{Manifest.permission.SEND_SMS}, MY_PERMISSIONS_REQUEST_SEND_SMS);
        }else {
            //take the stored sms information and send
            // Reset errors.
            carColor.setError(null);
            carType.setError(null);
            licensePlate.setError(null);
            contactNumber.setError(null);
            valetTicket.setError(null);
            parkingSpot.setError(null);

            // Read the entered values.
            String colorString = carColor.getText().toString().trim();
            String type = carType.getText().toString().trim();
            String licenseString = licensePlate.getText().toString().trim();
            String contactString = contactNumber.getText().toString().trim();
            String valetTicketStr = valetTicket.getText().toString().trim();
            String spotString = parkingSpot.getText().toString().trim();

            boolean cancel = false;
            View focusView = null;

            // All six checks run without stopping, so each empty field shows an error. Focus ends
            // on the last empty one in this order: an empty licence plate and parking spot put
            // focus on the parking spot.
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

            if (TextUtils.isEmpty(valetTicketStr)) {
                valetTicket.setError(getString(R.string.error_field_required));
                focusView = valetTicket;
                cancel = true;
            }
            if (TextUtils.isEmpty(spotString)) {
                parkingSpot.setError(getString(R.string.error_field_required));
                focusView = parkingSpot;
                cancel = true;
            }

            if (cancel) {
                focusView.requestFocus();
            } else {
                try {
                    SharedPreferences.Editor editor = preferences.edit();
                    // Only the four car details are saved; the ticket and spot are not written to
                    // preferences, so they are never pre-filled from there.
                    editor.putString("TEX_N_GO_CAR_COLOR", colorString.trim());
                    editor.putString("TEX_N_GO_CAR_TYPE", type.trim());
                    editor.putString("TEX_N_GO_LICENSE_PLATE", licenseString.trim());
                    editor.putString("TEX_N_GO_CONTACT_NUMBER", contactString.trim());
                    // apply writes asynchronously, so the SMS step does not wait for the disk
                    // write.
                    editor.apply();

                    // Without telephony the details are still saved, but no message is built and
                    // the screen stays open, because only sendSms goes back.
                    if (DeviceUtils.hasTelephony(getContext())) {
                        SmsManager.getDefault();
                        // With time "2:05 PM", ticket 12 and spot B4, the first lines read "Please
                        // be ready: 2:05 PM", "Valet Ticket: 12" and "Parking Spot B4". Type and
                        // colour share one line, as "Car: " followed by the type and then the
                        // colour.
                        final String message = "Please be ready: " + time + "\n"
                                + "Valet Ticket: " + valetTicketStr + "\n"
                                + "Parking Spot " + spotString + "\n"
                                + "License Plate: " + licenseString + "\n"
                                + "Car: " + type + " " + colorString + "\n"
                                + "Phone:" + contactString;
                        sendSms(phoneNumber, message);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        Log.d(tag,"request code"+requestCode);
        // If request is cancelled, the result arrays are empty.
        if (requestCode == MY_PERMISSIONS_REQUEST_SEND_SMS
                && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            // permission was granted, resend the sms information
            submitRequest(pendingTime);
        } else {
            Toast.makeText(getActivity(),R.string.grant_permission_sms, Toast.LENGTH_LONG).show();
        }
    }

    private void sendSms(String phoneNumber, final String message) {
        //for delivery reports
        String SENT = "sent";
        String DELIVERED = "delivered";

        // Both broadcasts use request code 0 but different actions, so they are separate
        // PendingIntents. FLAG_UPDATE_CURRENT reuses an existing one with the same action and
        // replaces its extras.
        Intent sentIntent = new Intent(SENT);
        PendingIntent sentPI = PendingIntent.getBroadcast(activity, 0,
                sentIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        Intent deliveryIntent = new Intent(DELIVERED);
        PendingIntent deliverPI = PendingIntent
                .getBroadcast(activity, 0, deliveryIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT);

        //---when the SMS has been sent---
            activity.registerReceiver(new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    String result="";
                    // getResultCode holds the outcome the SMS system set on the sent broadcast; a
                    // code not listed below leaves result empty, so the toast shows no text.
                    switch (getResultCode()) {
                        case Activity.RESULT_OK:
                            result="Your message has been sent.";
                            break;
                        case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
                            result="Transmission failed";
                            break;
                        case SmsManager.RESULT_ERROR_RADIO_OFF:
                            result="Radio off";
                            break;
                        case SmsManager.RESULT_ERROR_NULL_PDU:
                            result="No PDU defined";
                            break;
                        case SmsManager.RESULT_ERROR_NO_SERVICE:
                            result="No service available, your message could not be sent";
                            break;
                    }
                    Toast.makeText(activity,result , Toast.LENGTH_LONG).show();
                    Log.d(tag,"result "+result);
                    activity.unregisterReceiver(this);
                }
            }, new IntentFilter(SENT));
            //---when the SMS has been delivered---
            activity.registerReceiver(new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // Runs only if the network sends back a delivery report for the message.
                    Toast.makeText(activity, "Deliverd", Toast.LENGTH_LONG).show();
                    Log.d(tag, "Deliverd");
                    activity.unregisterReceiver(this);
                }
            }, new IntentFilter(DELIVERED));
            SmsManager sms = SmsManager.getDefault();
            // A null service-centre address selects the device default. The system fires the two
            // PendingIntents when the message is sent and when it is delivered, which triggers the
            // receivers above.
            sms.sendTextMessage(phoneNumber, null, message, sentPI, deliverPI);
            // Logs the field phoneNumber, which is the same value submitRequest passed in as the
            // parameter.
            Log.d(tag, "message to: " + this.phoneNumber + " ->" + message);
        // Leaves the screen right after queuing the send. The receivers are registered on the
        // activity, not the fragment, so the sent and delivered toasts can still appear after this
        // fragment is gone; each receiver unregisters itself once its report has come.
        activity.onBackPressed();
    }

}
