/*
 * Static helpers used across the app: network checks, building filter and joined strings, a family
 * of dialogs that all inflate the dialog_notification layout, barcode and QR bitmaps, coupon
 * cleanup through the content provider, a persisted random identifier, TLS setup from a bundled
 * certificate, a location-freshness check and a forced-update check. Several dialogs keep a
 * boolean per dialog in the "MyPrefs" SharedPreferences file. A missing key counts as true,
 * meaning the dialog is shown. Ticking the dialog's checkbox stores false, and later calls then
 * run the command without asking. The public opt-out dialogs funnel into showOptOutDialog, and
 * leaveAppDialogForDrivingDirection chains the leaving dialog into the driving warning.
 * getSSLContext and getSSLSocketFactory are instance methods sharing loadCertificateKeyStore, so
 * they need a Utils instance.
 */
package com.teldaria.national.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.text.Spanned;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.teldaria.national.MainActivity;
import com.teldaria.national.R;
import com.teldaria.national.SearchActivity;
import com.teldaria.national.model.CompanyId;
import com.teldaria.national.provider.DbProvider;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import com.loopj.android.http.MySSLSocketFactory;
import cz.msebera.android.httpclient.conn.ssl.SSLSocketFactory;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.util.Calendar;
import java.util.EnumMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Utils {


    /**
     * Log tag shared by every Log call in this class; it holds the simple class name.
     */
    private static final String logTag = Utils.class.getSimpleName();

    /**
     * Logo variants read by getParentCompanyLogo: PARKING_LOGO_TEXT selects the logo with text,
     * and any other value, PARKING_LOGO_SIMPLE included, selects the plain logo.
     */
    public static final int
            PARKING_LOGO_TEXT = 1,
            PARKING_LOGO_SIMPLE = 2
    ;

    /**
     * True only when there is an active network and it reports connected. getActiveNetworkInfo
     * returns null with no active network, which gives false. The system call needs the
     * network-state permission.
     */
    public static boolean isNetworkAvailable(Context context) {

        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();

        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * Builds a dash-joined list of URL keys for the selected filters. The context must be a
     * MainActivity or a SearchActivity, since anything else fails the cast in the else branch.
     * Each map key is an index into the filters_url_keys array. For example, keys 0 and 3 with the
     * array {"a","b","c","d"} give "a-d", in the map's iteration order. An empty map gives "".
     */
    public static String buildFilterAttributes(Context context) {
        Map<Integer, Boolean> selectedFilters;
        String AND_CHAR = "-";

        if (context instanceof MainActivity) {
            selectedFilters = ((MainActivity) context).getSelectedFiltersId();
        }
        else {
            selectedFilters = ((SearchActivity) context).getSelectedFiltersId();
        }

        String[] urlKeys = context.getResources().getStringArray(R.array.filters_url_keys);
        Iterator iterator = selectedFilters.keySet().iterator();
        String attributes = "";
        int counter = 0;
        while(iterator.hasNext()) {
            Integer key = (Integer) iterator.next();
            // The dash is left off after the last key by comparing the running counter with
            // size-1. With three keys, counters 0 and 1 get a dash and counter 2 does not.
            attributes += urlKeys[key] + (counter == selectedFilters.size()-1 ? "" : AND_CHAR);
            counter++;
        }

        return attributes;
    }

    /**
     * Puts the separator only between elements. For example, ["a","b","c"] with ", " gives "a, b,
     * c", one element gives just that element, and an empty list gives "".
     */
    public static String join(List<String> list, String separator)
    {
        StringBuilder builder = new StringBuilder();

        for (int i = 0; i < list.size(); i++) {
            builder.append(list.get(i));

            if (i != list.size()-1)
                builder.append(separator);
        }

        return builder.toString();
    }

    /**
     * Dialog: Try again or Cancel
     */
    public static AlertDialog dialogNetworkFailed (final Activity context, final Command command, final String... values) {

        // Returns null without showing anything when the activity is null or finishing, so callers
        // must allow for a null result.
        AlertDialog dialog = null;
        if(context != null && !context.isFinishing())
        {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);

            LayoutInflater inflater = context.getLayoutInflater();
            View dialogView = inflater.inflate(R.layout.dialog_notification, null);
            TextView message = (TextView) dialogView.findViewById(R.id.message);
            message.setText(context.getString(R.string.no_network));
            builder.setView(dialogView)
                    .setPositiveButton("Try Again",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    // Try Again reruns the caller's command with the same values
                                    // captured when the dialog was built, then closes the dialog.
                                    command.execute(values);
                                    dialog.cancel();
                                }
                            })
                    .setNegativeButton("Cancel",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.cancel();
                                }
                            })
            ;
            dialog = builder.create();
            dialog.show();
        }

        return dialog;
    }


    /**
     * Dialog: confirmation with Ok and Cancel
     */
    public static AlertDialog.Builder confirmDialog (Activity context, String text) {

        // Returns the builder unshown. The Ok listener here is empty, so Ok only closes the
        // dialog. A caller that wants an action sets its own positive button on the builder, which
        // replaces this one, before create and show.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        LayoutInflater inflater = context.getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.dialog_notification, null);
        TextView message = (TextView) dialogView.findViewById(R.id.message);
        message.setText(text);

        TextView title = (TextView) dialogView.findViewById(R.id.title);
        title.setText(context.getString(R.string.confirm_dialog_title));
        title.setVisibility(View.VISIBLE);

        builder.setView(dialogView)
                .setPositiveButton("Ok",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                            }
                        })
                .setNegativeButton("Cancel",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        })
        ;

        return builder;
    }


    /**
     * Dialog: message with an optional title and an Ok button
     *
     */
    public static AlertDialog.Builder messageDialog (Activity context, String text, String title) {

        // The title view stays hidden unless title is non-null and non-empty. The builder is
        // returned unshown, and checkIfUpdateIsRequired replaces its Ok button this way.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        LayoutInflater inflater = context.getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.dialog_notification, null);
        TextView message = (TextView) dialogView.findViewById(R.id.message);
        message.setText(text);

        if(title != null && !title.isEmpty())
        {
            TextView tvTitle = (TextView) dialogView.findViewById(R.id.title);
            tvTitle.setText(title);
            tvTitle.setVisibility(View.VISIBLE);

        }

        builder.setView(dialogView)
                .setPositiveButton("Ok", (dialog, id) -> {
                    dialog.cancel();
                })
        ;

        return builder;
    }


    /**
     * Driving direction: Dialog: Leaving App, followed by the Driving Warning
     *
     */
    public static boolean leaveAppDialogForDrivingDirection (Activity context, Command command, String ... values) {

        // Reads the "ALERT_LEAVE_APP" flag, which defaults to true. The result is true when the
        // leaving dialog is shown and false when it is skipped, the reverse of showOptOutDialog's
        // convention.
        final SharedPreferences prefs = context.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
        boolean showLeavingApp = prefs.getBoolean("ALERT_LEAVE_APP", true);

        if (!showLeavingApp) {

            // The driving warning has its own "ALERT_DRIVING" flag, so when both are opted out the
            // command runs at once from here.
            Utils.drivingWarningDialog(context, command, values);

            return false;
        }


        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        LayoutInflater inflater = context.getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.dialog_notification, null);
        TextView message = (TextView) dialogView.findViewById(R.id.message);
        message.setText(context.getString(R.string.alert_leaving_app_to_map));

        TextView title = (TextView) dialogView.findViewById(R.id.title);
        title.setText(R.string.alert_dialog_leaving_app_title);
        title.setVisibility(View.VISIBLE);

        // The checkbox writes !isChecked under the same "ALERT_LEAVE_APP" key that leaveAppDialog
        // uses, so opting out here also skips that dialog. The write is committed immediately, so
        // the choice sticks even if the user then presses Cancel.
        CheckBox cb = (CheckBox) dialogView.findViewById(R.id.no_message_again);
        cb.setVisibility(View.VISIBLE);
        cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                final SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean("ALERT_LEAVE_APP", !isChecked);//inverted
                editor.commit();
            }
        });

        builder.setView(dialogView)
                .setPositiveButton("Ok",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {

                                // Ok does not run the command. It opens the driving warning, so
                                // the command runs only after that second dialog's Ok, or at once
                                // if the warning is opted out.
                                Utils.drivingWarningDialog(context, command, values);

                            }
                        })
                .setNegativeButton("Cancel",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        })
        ;
        AlertDialog alert = builder.create();
        alert.show();

        return true;
    }


    /**
     * Dialog: Leaving App
     *
     */
    public static boolean leaveAppDialog (Activity context, String text, Command command, String... values) {

        // Uses the same "ALERT_LEAVE_APP" key as leaveAppDialogForDrivingDirection, so one opt-out
        // covers both.
        String title = context.getString(R.string.alert_dialog_leaving_app_title);
        return showOptOutDialog(context, command, "ALERT_LEAVE_APP", text, title, values);
    }


    /**
     * Dialog: Driving Warning
     *
     */
    private static boolean drivingWarningDialog (Activity activity, Command command, String ... values) {

        // Opt-out key "ALERT_DRIVING". The return value follows showOptOutDialog: true if the
        // command already ran.
        String message = activity.getString(R.string.alert_driving_warning);
        String title = activity.getString(R.string.general_dialog_title_warning);
        return showOptOutDialog(activity, command, "ALERT_DRIVING", message, title, values);
    }


    public static boolean couponExpirationDialog (Activity activity, Command command, String ... values) {

        String message = activity.getString(R.string.alert_dialog_coupon_expiration);
        String title = activity.getString(R.string.alert_dialog_coupon_expiration_title);
        // Opt-out key "ALERT_COUPON_EXPIRATION". The return value follows showOptOutDialog.
        return showOptOutDialog(activity, command, "ALERT_COUPON_EXPIRATION", message, title, values);
    }


    /**
     * Dialog: TEXT-N-GO
     */
    public static boolean textngoDialog (Activity activity, Command command, String ... values) {

        String message = activity.getString(R.string.alert_dialog_text_n_go);
        String title = activity.getString(R.string.general_dialog_title_warning);
        // The key string is stored on the device as it is spelled here. Changing it would make
        // every user see the dialog again, because the old opt-out would no longer be found.
        return showOptOutDialog(activity, command, "ALERT_TEX_N_GO", message, title, values);
    }


    /**
     * Shows a dialog the user can opt out of; returns true when the command ran at once
     * and false when the dialog was shown.
     */
    private static boolean showOptOutDialog(final Activity activity, final Command command, final String dialogAction, String text, String title, String ... values) {

        // dialogAction is used as the preference key, and a missing key means the dialog is shown.
        final SharedPreferences prefs = activity.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
        boolean showDialog = prefs.getBoolean(dialogAction, true);

        //skip the dialog
        if (!showDialog) {

            // The command runs synchronously on the calling thread before true is returned.
            command.execute(values);

            return true;
        }


        //show the dialog
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        LayoutInflater inflater = activity.getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.dialog_notification, null);
        TextView message = (TextView) dialogView.findViewById(R.id.message);
        message.setText(text);

        if(title != null && !title.isEmpty())
        {
            TextView tv = (TextView) dialogView.findViewById(R.id.title);
            tv.setText(title);
            tv.setVisibility(View.VISIBLE);
        }


        // Each checkbox change is committed at once, whichever button is pressed later. Unticking
        // stores true again, so the dialog returns next time.
        CheckBox cb = (CheckBox) dialogView.findViewById(R.id.no_message_again);
        cb.setVisibility(View.VISIBLE);
        cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                final SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean(dialogAction, !isChecked);//inverted
                editor.commit();
            }
        });

        builder.setView(dialogView)
                .setPositiveButton("Ok",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // Ok runs the command, and the AlertDialog closes itself after a
                                // button click. Cancel only closes, so the command never runs on
                                // that path.
                                command.execute(values);
                            }
                        })
                .setNegativeButton("Cancel",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        })
        ;
        AlertDialog alert = builder.create();
        alert.show();
        return false;
    }

    /**
     * Generate a barcode image and encode a String
     *
     * @param contents data encoded to bar code
     * @param format expected format
     * @param imgWidth if your device is low resolution, trim it down
     * @param imgHeight if your device is low resolution, trim it down
     * @return barcode as a Bitmap
     */
    public static Bitmap generateBarCode(String contents, BarcodeFormat format, int imgWidth, int imgHeight) throws WriterException {
        // Returns null for null contents or when the writer rejects the input with
        // IllegalArgumentException. A WriterException is not caught and reaches the caller.
        Bitmap ret = null;
        if (contents != null) {

            // Hints are passed only when the text needs more than Latin-1. Otherwise hints stay
            // null and the writer uses its own default character set.
            String encoding = detectCharset(contents);

            Map<EncodeHintType, Object> hints = null;
            if (encoding != null) {
                hints = new EnumMap<EncodeHintType, Object>(EncodeHintType.class);
                hints.put(EncodeHintType.CHARACTER_SET, encoding);
            }

            MultiFormatWriter writer = new MultiFormatWriter();
            BitMatrix result;
            try {
                result = writer.encode(contents, format, imgWidth, imgHeight, hints);
            }
            catch (IllegalArgumentException iae) {
                return ret;
            }

            // The width and height come from the encoded matrix, not from the requested imgWidth
            // and imgHeight, so the bitmap can differ from the requested size.
            int w = result.getWidth();
            int h = result.getHeight();
            // The pixels are laid out row by row at index y*w + x. For example, with w=300, pixel
            // (5,2) goes to index 605, which lets a single setPixels call with stride w copy the
            // whole image.
            int[] pixels = new int[w * h];
            for (int y = 0; y < h; y++) {
                int offset = y * w;
                for (int x = 0; x < w; x++) {
                    pixels[offset + x] = result.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }
            ret = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            ret.setPixels(pixels, 0, w, 0, 0, w, h);
        }
        return ret;
    }

    /**
     * Always encodes a 310x310 QR code with no hints. Each module is written with setPixel into an
     * RGB_565 bitmap, since the image needs no alpha.
     */
    public static Bitmap generateQR(String barcode) throws WriterException {

        QRCodeWriter writer = new QRCodeWriter();

        BitMatrix bitMatrix = writer.encode(barcode, BarcodeFormat.QR_CODE, 310, 310);

        int h = bitMatrix.getHeight();
        int w = bitMatrix.getWidth();
        Bitmap barcodeBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565);

        for(int x = 0; x < w; ++x) {
            for(int y = 0; y < h; ++y) {
                barcodeBitmap.setPixel(x, y, bitMatrix.get(x, y) ? Color.BLACK: Color.WHITE);
            }
        }

        return barcodeBitmap;
    }


    public static byte[] bitmapAsByteArray(Bitmap bmp) {

        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value 100 has no effect on the bytes produced.
        bmp.compress(Bitmap.CompressFormat.PNG, 100, stream);
        return stream.toByteArray();
    }

    /**
     * Returns "UTF-8" as soon as any character is above 0xFF, and null otherwise. For example,
     * "café" gives null because é is 0xE9, while "€5" gives "UTF-8" because € is 0x20AC.
     */
    private static String detectCharset(CharSequence contents) {
        for (int i = 0; i < contents.length(); i++) {
            if (contents.charAt(i) > 0xFF) {
                return "UTF-8";
            }
        }
        return null;
    }

    /**
     * Returns 0 when companyId matches none of the three known ids. 0 is not a valid resource id,
     * so callers should check for it before using the result as a drawable.
     */
    public static int getParentCompanyLogo(CompanyId companyId, int type){
        int icon = 0;

        if(CompanyId.CPS.equals(companyId)){
            if(type == PARKING_LOGO_TEXT){
                icon = R.drawable.central_parking_logo_text;
            }else{
                icon = R.drawable.logo_yellowcircle;
            }
        }else if(CompanyId.STANDARD_PARKING.equals(companyId)){
            if(type == PARKING_LOGO_TEXT){
                icon = R.drawable.standard_parking_logo_text;
            }else{
                icon = R.drawable.logo_black;
            }
        }else if(CompanyId.SP.equals(companyId)){
            if(type == PARKING_LOGO_TEXT){
                icon = R.drawable.sp_logo_text;
            }else{
                icon = R.drawable.logo_sp;
            }
        }

        return icon;
    }


    /**
     * Deletes coupons whose activated_date lies more than timeoutInMinutes minutes in the past,
     * measured in local time. The julianday difference is in days, and multiplying by 24*60 gives
     * minutes. For example, 0.05 days is 72 minutes, which is removed when the timeout is "60".
     * The timeout is spliced into the SQL text, so it must be a numeric string. Rows with a null
     * activated_date are kept. Returns the provider's delete count.
     */
    public static int removeOldCoupons(Context context, String timeoutInMinutes) {

        String now = "datetime('now','localtime')";
        String query = "( julianday(" + now + ") - julianday(created_date) )*24*60 as diff";
        // The third entry packs two columns, the "now" alias and location_name, into one string,
        // which the SQL projection reads as two comma-separated columns.
        String[] projection = new String[] {query, "created_date", now + " as now, location_name" };
        String selection = " activated_date is not NULl AND ( julianday(" + now + ") - julianday(activated_date) ) *24*60 > " + timeoutInMinutes;
        Cursor cursor = context.getContentResolver().query(DbProvider.COUPON_URI, projection, selection, null, null);


        Log.d(logTag, "coupons to remove:");
        // This pass only logs the rows matching the same selection before they are deleted. The
        // logged diff is measured from created_date, while the deletion tests activated_date.
        while(cursor.moveToNext()) {
            String diff = cursor.getString(cursor.getColumnIndex("diff"));
            String createdDate = cursor.getString(cursor.getColumnIndex("created_date"));
            String datetimeNow = cursor.getString(cursor.getColumnIndex("now"));
            String location = cursor.getString(cursor.getColumnIndex("location_name"));

            Log.d(logTag, location + ": " + createdDate + "  -  " + datetimeNow + ": " + Double.valueOf(diff));
        }

        cursor.close();

        int deleted = context.getContentResolver().delete(DbProvider.COUPON_URI, selection, null);
        Log.d(logTag, "coupons removed:" + deleted);

        return deleted;
    }

    public static String getUserAgent() {
        JSONObject userAgent = new JSONObject();

        try {
            userAgent.put("http_agent", System.getProperty("http.agent"));
            userAgent.put("System.getProperty(\"http.agent\")", "2.5.12");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Returns the JVM's http.agent system property, which is null when that property is not
        // set.
        return System.getProperty("http.agent");
    }

    public static String getBase64Credentials() {

        String credentials = "HTTP_USER:HTTP_PASSWORD";
        // NO_WRAP keeps the Base64 result on one line with no trailing newline.
        return Base64.encodeToString(credentials.getBytes(), Base64.NO_WRAP);
    }


    /**
     * Does nothing when no view has focus, because the window token comes from the focused view.
     * HIDE_NOT_ALWAYS leaves the keyboard up if it was shown with SHOW_FORCED.
     */
    public static void hideKeyboard(FragmentActivity context)
    {
        View view = context.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }




    /**
     * Zero gives 0.0, and one-digit values are returned unchanged, as the comment below describes.
     * Two or more digits are always divided by 1,000,000, keeping the sign. For example, 12 gives
     * 0.000012.
     */
    public static double convertIntLegacyLatLngToDouble (int value) {

        double newValue;
        if (value == 0) {
            newValue = Double.valueOf(value);
        }
        else {

            String strVal = Integer.toString(value);
            // Values of one digit (two characters with a minus sign) are returned unchanged: 5
            // gives 5.0 and -7 gives -7.0.
            if ((value > 0 && strVal.length() < 2) ||
                    (value < 0 && strVal.length() < 3)) {
                return Double.valueOf(value);
            }

            // Values are millionths of a degree, e.g. 40712776 gives 40.712776, 9928100 9.9281,
            // -74005974 gives -74.005974 and 103819836 103.819836.
            if (value > 0) { //latitude
                newValue = value / 1000000.0;

            }
            else {//longitude
                newValue = value / 1000000.0;
            }
        }

        return newValue;
    }



    /**
     * Returns the identifier stored under "MIXPANEL_DISTINCT_ID_NAME". On the first call it
     * generates one and commits it, and later calls return the same value until the app's data is
     * cleared.
     */
    public static String getTrackingDistinctId (Context context) {

        SharedPreferences prefs = context.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
        String value = prefs.getString("MIXPANEL_DISTINCT_ID_NAME", null);
        if (value == null) {
            value = generateDistinctId();

            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("MIXPANEL_DISTINCT_ID_NAME", value);
            editor.commit();
        }

        return value;
    }

    /**
     * 32 random bytes encoded as Base64 without padding or line breaks give a 43-character string:
     * 44 characters with one '=' pad, minus the pad.
     */
    private static String generateDistinctId () {

        Random random = new Random();
        byte bytes[] = new byte[32];
        random.nextBytes(bytes);
        return Base64.encodeToString(bytes, Base64.NO_PADDING|Base64.NO_WRAP);
    }


    /**
     * A non-null context must be an Activity, since it is cast to call isFinishing. Returns null
     * without showing anything when the context is null or the activity is finishing. OK opens the
     * system location source settings. There is no Cancel button, so the user leaves by dismissing
     * the dialog.
     */
    public static AlertDialog showSettingsAlert(final Context context) {

        // skip when there is no activity or it is finishing
        if(context == null || ((Activity) context).isFinishing() )
        {
            return null;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        builder.setTitle("GPS Settings");
        builder.setMessage("We couldn't find your position, do you want to enable GPS?");

        builder.setPositiveButton("OK",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        Intent intent = new Intent(
                                Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        context.startActivity(intent);
                    }
                });


        AlertDialog dialog = builder.create();
        dialog.show();

        return dialog;
    }


    /**
     * Only Cancel is set here, so the caller adds the positive action on the returned builder
     * before showing it.
     */
    public static AlertDialog.Builder signinRequiredDialog (Activity context) {

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        LayoutInflater inflater = context.getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.dialog_notification, null);
        TextView message = (TextView) dialogView.findViewById(R.id.message);
        message.setText(R.string.dialog_signin_required_message);

        TextView title = (TextView) dialogView.findViewById(R.id.title);
        title.setText(R.string.dialog_signin_required_title);
        title.setVisibility(View.VISIBLE);

        builder.setView(dialogView)
                .setNegativeButton("Cancel",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        })
        ;

        return builder;
    }

    /**
     * True when either the package name or the activity class name, lowercased, contains one of
     * two fixed substrings. Every candidate is logged at debug level.
     */
    public static boolean isTwitterIntent (ResolveInfo resolveInfo) {

        Log.d(logTag, resolveInfo.activityInfo.packageName + " - " + resolveInfo.activityInfo.name);

        return resolveInfo.activityInfo.packageName.toLowerCase().contains("twitter") ||
                resolveInfo.activityInfo.name.toLowerCase().contains("twitter") ||
                resolveInfo.activityInfo.packageName.toLowerCase().contains("hootsuite") ||
                resolveInfo.activityInfo.name.toLowerCase().contains("hootsuite");
    }



    /**
     * Builds a TLS context whose only trust anchor is the bundled certificate, so a server's chain
     * must end at that certificate. Any failure is printed and null is returned, so callers must
     * check for null.
     */
    public SSLContext getSSLContext() {

        SSLContext ctx = null;
        try {

            KeyStore keyStore = loadCertificateKeyStore();

            // Create a TrustManager that trusts the CAs in our KeyStore
            String tmfAlgorithm = TrustManagerFactory.getDefaultAlgorithm();
            TrustManagerFactory tmf;
            tmf = TrustManagerFactory.getInstance(tmfAlgorithm);
            tmf.init(keyStore);

            // Create an SSLContext that uses our TrustManager
            ctx = SSLContext.getInstance("TLS");
            // Null key managers mean no client certificate is offered, and a null SecureRandom
            // makes the context use its default source.
            ctx.init(null, tmf.getTrustManagers(), null);

        } catch (CertificateException e) {
            e.printStackTrace();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (KeyStoreException e) {
            e.printStackTrace();
        } catch(KeyManagementException e) {
            e.printStackTrace();
        }

        return ctx;
    }


    /**
     * Wraps the same single-certificate KeyStore in MySSLSocketFactory. Every exception is logged
     * and null is returned.
     */
    public SSLSocketFactory getSSLSocketFactory() {

        MySSLSocketFactory sslSocketFactory = null;
        try {

            KeyStore keyStore = loadCertificateKeyStore();
            sslSocketFactory =  new MySSLSocketFactory(keyStore);

        }catch (UnrecoverableKeyException e) {
            Log.d(logTag,e.getMessage());
        }catch (KeyStoreException e) {
            Log.d(logTag, e.getMessage());
        }catch (KeyManagementException e) {
            Log.d(logTag,e.getMessage());
        }catch (NoSuchAlgorithmException e) {
            Log.d(logTag,e.getMessage());
        }catch (IOException e) {
            Log.d(logTag,e.getMessage());
        }catch (Exception e) {
            Log.d(logTag,e.getMessage());
        }

        return sslSocketFactory;
    }





    /**
     * Reads the certificate as a classpath resource at res/raw/teldaria_com.cert inside the
     * package. It returns a fresh KeyStore holding that certificate as its only entry, under the
     * alias "ca".
     */
    private KeyStore loadCertificateKeyStore () throws
            CertificateException, KeyStoreException, IOException,
            NoSuchAlgorithmException {

        // Load CAs from an InputStream
        CertificateFactory cf = CertificateFactory.getInstance("X.509");

        InputStream caInput = this.getClass().getClassLoader().getResourceAsStream("res/raw/teldaria_com.cert");
        InputStream in = new BufferedInputStream(caInput);
        Certificate ca;
        try {
            ca = cf.generateCertificate(in);
        } finally {
            // Closes the stream whether or not parsing succeeds.
            in.close();
        }

        // Create a KeyStore containing our trusted CAs
        String keyStoreType = KeyStore.getDefaultType();
        KeyStore keyStore = KeyStore.getInstance(keyStoreType);
        // load(null, null) initialises an empty KeyStore. Without it, setCertificateEntry throws
        // KeyStoreException because the store is not loaded.
        keyStore.load(null, null);
        keyStore.setCertificateEntry("ca", ca);

        return keyStore;
    }

    public static boolean isNullOrEmpty(String value) {
        return value == null || value.isEmpty();
    }

    public static Spanned getWhiteTitle(String title) {
        // The title is inserted into HTML, so any markup characters in it are interpreted rather
        // than shown literally.
        return Html.fromHtml("<font color='#ffffff'>" + title + "</font>");
    }

    /**
     * True only when a timestamp is stored (0 means none) and it is within 24 whole hours of now.
     * Math.abs lets a timestamp in the future count too. toHours truncates, so 89,000,000 ms (24.7
     * h) becomes 24 and passes, while 90,000,000 ms (25 h) fails.
     */
    public static boolean isLastLocationKnown(SharedPreferences prefs){

        boolean isLocKnown = false;

        Long locUpdateTime = prefs.getLong("LAST_LOCATION_DATE", 0);

        if (locUpdateTime != 0) {

            // Calculate the time difference between the last know location and the current time
            Calendar cal = Calendar.getInstance();
            long diff = cal.getTimeInMillis() - locUpdateTime;

            long diffHours = TimeUnit.MILLISECONDS.toHours(Math.abs(diff));

            if (diffHours <= 24) {
                isLocKnown = true;
            }
        }

        return isLocKnown;
    }


    /**
     * obj must be a JSONArray; the cast sits outside the try, so any other type throws to the
     * caller. The version data is read at response[1][0]["android"] as an int versionCode and a
     * boolean forceUpdate. A missing or wrong-typed entry is printed and no dialog appears. A
     * newer version without forceUpdate only produces the log line.
     */
    public static void checkIfUpdateIsRequired(AppCompatActivity context, Object obj) {

        JSONArray response = (JSONArray) obj;

        //check version
        //If forceUpdate = true and versionCode in json > current version -> display screen, close on "Ok" and start update
        boolean forceUpdate = false;
        int newVersionCode = 0, currentVersionCode = 0;
        try {
            JSONObject osVersions = response.getJSONArray(1).getJSONObject(0).getJSONObject("android");
            newVersionCode = osVersions.getInt("versionCode");
            forceUpdate = osVersions.getBoolean("forceUpdate");


            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            currentVersionCode = pInfo.versionCode;


            if (newVersionCode > currentVersionCode) {
                if (forceUpdate) {
                    //close app and update

                    AlertDialog.Builder dialog = messageDialog(context, context.getString(R.string.force_update_message),context.getString(R.string.force_update_title));

                    // Replaces messageDialog's Ok button. Pressing it opens the app's listing with
                    // a VIEW intent and finishes the activity. If no app handles the intent, the
                    // exception is printed and the activity stays open.
                    dialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                            try {
                                Intent viewIntent =
                                        new Intent("android.intent.action.VIEW",
                                                Uri.parse("market://details?id=com.teldaria.national"));
                                context.startActivity(viewIntent);
                                context.finish();
                            } catch(ActivityNotFoundException anfe) {
                                anfe.printStackTrace();
                            }
                        }
                    }) ;

                    dialog.create().show();

                }
            }

        } catch (JSONException e) {
            e.printStackTrace();

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // Both codes stay 0 when parsing failed before they were assigned.
        Log.d(logTag, "current:" + currentVersionCode + " vs " + newVersionCode );

    }
}
