/*
 * Shows one stored parking coupon. loadCoupon reads the coupon's row from the content provider by
 * id and fills in the address, entrance, company logo, rates, barcode and expiry views. A child
 * SupportMapFragment shows a fixed, non-interactive map of the lot. The coupon has two visual
 * states, switched by setSectionVisibility: not yet activated (warning text and activate button)
 * and activated (barcode, barcode image and expiry time). This fragment is passed as the Command
 * to two Utils dialogs, and execute picks between activating the coupon and opening directions by
 * its parameters. The host must be an AppCompatActivity that implements OnButtonClickedListener.
 */
package com.teldaria.national;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.teldaria.national.common.Command;
import com.teldaria.national.common.Utils;
import com.teldaria.national.model.CompanyId;
import com.teldaria.national.provider.DbProvider;
import com.crashlytics.android.Crashlytics;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class CouponDetailFragment extends Fragment implements MyMapFragment.MapCallback, Command, OnMapReadyCallback {

    private final String tag = CouponDetailFragment.class.getSimpleName();
    private ActionBar actionBar;
    private View rootView;
    /**
     * Row id appended to DbProvider.COUPON_URI for the query, the activation update and the
     * delete.
     */
    private String couponId;
    private String cityName;
    private String locationName;
    private String locationAddress;
    /**
     * A value of 0.0 for both coordinates means "not known". It stays when an argument is missing
     * or unparsable, and loadCoupon logs the lot id to Crashlytics in that case.
     */
    private double latitude = 0.0;
    private double longitude = 0.0;
    private FragmentActivity activity ;
    private Button deleteButton;
    private Button reportIssueButton;
    private Button activateButton;
    private TextView warningMessage;
    private TextView barcodeText;
    private ImageView barcodeImage;
    private LinearLayout expirationSection;
    private TextView expirationDate;
    private OnButtonClickedListener listener;
    private GoogleMap map;
    private SupportMapFragment mapFragment;

    /**
     * Implemented by the host activity, which onAttach enforces. It receives the coupon barcode
     * and lot name when the report-issue button is tapped.
     */
    public interface OnButtonClickedListener {
        public void onReportIssueButtonClicked(String barcode, String locationName);
    }

    public CouponDetailFragment() {
        // Required empty public constructor
    }


    /**
     * couponId is the coupon row id. locationLat and locationLng are the lot latitude and longitude as
     * strings; they are parsed in onCreateView.
     */
    public static CouponDetailFragment newInstance(String couponId, String locationLat, String locationLng) {
        // onCreateView reads these same argument keys back. Fragment arguments survive recreation
        // of the fragment through its empty constructor.
        CouponDetailFragment fragment = new CouponDetailFragment();
        Bundle args = new Bundle();
        args.putString("_id", couponId);
        args.putString("location_lat", locationLat);
        args.putString("location_lng", locationLng);
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        // Kept as a field because the content resolver calls, the dialogs and the action bar setup
        // all run against the host activity.
        this.activity = (FragmentActivity) activity;
        // A host that does not implement the listener fails here at attach time, rather than later
        // when the button is tapped. The cast failure is rethrown with the host's toString in the
        // message.
        try {
            listener = (OnButtonClickedListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnHeadlineSelectedListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_coupon_detail, container, false);
        actionBar = ((AppCompatActivity) activity).getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeAsUpIndicator(R.drawable.abc_ic_ab_back_holo_dark);
        actionBar.setTitle(Utils.getWhiteTitle(getString(R.string.coupon)));

        couponId = getArguments().getString("_id");

        // A null argument makes parseDouble throw NullPointerException and a malformed one throws
        // NumberFormatException. Both are caught, so the fields keep 0.0 and the screen still
        // opens. If latitude parses but longitude fails, latitude keeps its parsed value.
        try
        {
            latitude = Double.parseDouble(getArguments().getString("location_lat"));
            longitude = Double.parseDouble(getArguments().getString("location_lng"));

        } catch (Exception e) {
            e.printStackTrace();
        }

        setHasOptionsMenu(true);
        // Must run after the coordinates are parsed, because setupDirectionsButton captures
        // latitude and longitude into the destination string while the row is bound.
        loadCoupon();
        // The map child fragment is created only while the field is still null, so a view rebuilt
        // on the same fragment instance does not add a second one. getMapAsync later delivers the
        // map to onMapReady.
        if (mapFragment == null)
        {
            FragmentManager fm = getChildFragmentManager();
            mapFragment = SupportMapFragment.newInstance();
            fm.beginTransaction().replace(R.id.map, mapFragment).commit();
            mapFragment.getMapAsync(this);
        }

        return rootView;
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.lot_detail, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case R.id.action_share:
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                // The share text uses locationAddress and cityName, which loadCoupon fills from
                // the coupon row.
                sendIntent.putExtra(Intent.EXTRA_TEXT, locationAddress + " " + "Discount parking in" + " " + cityName + " - Northgate Lots");
                sendIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.share_lot_email_subject));
                sendIntent.setType("text/plain");
                startActivity(sendIntent);
                break;
        }

        // The share case also falls through to the superclass result after its break.
        return super.onOptionsItemSelected(item);
    }


    private void loadCoupon() {
        // Content URI of a single row, for example COUPON_URI + "/" + "12" for coupon id 12.
        Uri uri = Uri.parse(DbProvider.COUPON_URI + "/" + couponId);
        Cursor cursor = activity.getContentResolver().query(uri, null, null, null, null);
        // If the row is not found, moveToFirst returns false and no views or listeners are bound.
        // The cursor is still closed below.
        if (cursor.moveToFirst()) {
            // Both coordinates at 0.0 means onCreateView got no usable values, so the lot id is
            // recorded for crash reports.
            if (latitude == 0.0 && longitude == 0.0) {
                Crashlytics.log(
                        "Parking lot Id " + cursor.getString(cursor.getColumnIndex("location_id"))
                );
            }
            setupDirectionsButton();
            String address = cursor.getString(cursor.getColumnIndex("location_address"));

            TextView addressView = (TextView) rootView.findViewById(R.id.address);
            addressView.setText(address);

            String entrance = cursor.getString(cursor.getColumnIndex("location_entrance"));
            // A null or empty entrance falls back to the street address, so the entrance view
            // shows the address instead.
            entrance = Utils.isNullOrEmpty(entrance) ? address : entrance;

            TextView entranceView = (TextView) rootView.findViewById(R.id.entrance);
            entranceView.setText(entrance);

            int parentCompanyId = cursor.getInt(cursor.getColumnIndex("location_parent_company_id"));
            // The integer company id is mapped to a CompanyId enum and then to the drawable
            // resource id used as the logo.
            int logoId = Utils.getParentCompanyLogo(CompanyId.getEnum(parentCompanyId), Utils.PARKING_LOGO_TEXT);

            ImageView companyLogoView = (ImageView) rootView.findViewById(R.id.parent_company_logo);
            companyLogoView.setImageResource(logoId);

            warningMessage = (TextView) rootView.findViewById(R.id.warning_message);
            // Html.fromHtml renders the b tag, so the first sentence shows in bold.
            warningMessage.setText(Html.fromHtml("<b>"+"Coupon should be activated at time of use." +"</b>"+" "+
                    "Once activated this coupon must be used within 30 minutes."));

            final String barcode = cursor.getString(cursor.getColumnIndex("barcode"));
            barcodeText = (TextView) rootView.findViewById(R.id.barcode);
            barcodeText.setText("Code " + barcode);

            byte[] barcodeImageBlob = cursor.getBlob(cursor.getColumnIndex("barcode_image"));
            barcodeImage = (ImageView) rootView.findViewById(R.id.barcode_image);
            // The blob's length is read directly, so the row must carry barcode image bytes.
            Bitmap bitmap = BitmapFactory.decodeByteArray(barcodeImageBlob, 0, barcodeImageBlob.length);
            barcodeImage.setImageBitmap(bitmap);

            // bindRates looks up activateButton and bindExpirationSection looks up
            // expirationSection. Both must run before setSectionVisibility below, which uses those
            // fields.
            bindRates(cursor);

            expirationDate = (TextView) rootView.findViewById(R.id.expiration_date);
            bindExpirationSection(cursor);

            deleteButton = (Button) rootView.findViewById(R.id.delete_coupon);
            deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AlertDialog.Builder builder = Utils.confirmDialog(
                            activity,
                            activity.getString(R.string.coupon_detail_confirm_delete)
                    );

                    // On accept, the row is deleted and the host activity is finished, closing the
                    // detail screen.
                    builder.setPositiveButton(R.string.Accept, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            Uri uri = Uri.parse(DbProvider.COUPON_URI + "/" + couponId);
                            activity.getContentResolver().delete(uri, null, null);
                            activity.finish();
                        }
                    });

                    builder.create().show();
                }
            });

            // Final copy for the anonymous listener. The same column is also stored in the field
            // below.
            final String locationName = cursor.getString(cursor.getColumnIndex("location_name"));

            reportIssueButton = (Button) rootView.findViewById(R.id.report_issue);
            reportIssueButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onReportIssueButtonClicked(barcode, locationName);
                }
            });

            // These fields feed the share intent in onOptionsItemSelected. The address there comes
            // from location_address_1, not the location_address shown on screen.
            this.locationName = cursor.getString(cursor.getColumnIndex("location_name"));
            this.cityName = cursor.getString(cursor.getColumnIndex("city_name"));
            this.locationAddress = cursor.getString(cursor.getColumnIndex("location_address_1"));

            String expiration = cursor.getString(cursor.getColumnIndex("activated_date"));
            // A null activated_date means not yet activated, so the warning and activate button
            // show and the barcode stays hidden. Any other value shows the barcode and expiry
            // section.
            if (expiration == null)
            {
                setSectionVisibility(View.GONE, View.VISIBLE);
            }
            else
            {
                setSectionVisibility(View.VISIBLE, View.GONE);
                Log.d(tag, "Activated date: " + expiration);
            }
        }
        cursor.close();
    }

    /**
     * value goes to the barcode views and the expiry section, and oppositeValue goes to the
     * warning and the activate button. Callers pass VISIBLE and GONE in either order to flip
     * between the two states. All five view fields must already be looked up.
     */
    private void setSectionVisibility(int value, int oppositeValue)
    {
        barcodeText.setVisibility(value);
        barcodeImage.setVisibility(value);
        expirationSection.setVisibility(value);
        warningMessage.setVisibility(oppositeValue);
        activateButton.setVisibility(oppositeValue);
    }

    private void bindExpirationSection(Cursor cursor)
    {
        expirationSection = (LinearLayout)rootView.findViewById(R.id.expiration_section);
        String activatedDate = cursor.getString(cursor.getColumnIndex("activated_date"));
        // An empty string is skipped here as well as null. loadCoupon only tests for null, so an
        // empty value shows the activated layout with the expiry text as the layout defines it.
        if (activatedDate != null && !activatedDate.isEmpty())
            showExpirationDate(activatedDate);
    }

    private void showExpirationDate(String activatedDate)
    {
        // The parse pattern matches what activateCoupon writes. Both formatters use the device
        // default time zone, so the stored value reads back the same on that device.
        final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        final SimpleDateFormat targetFormat = new SimpleDateFormat("MMM d, yyyy 'at' hh:mm a");

        try
        {
            long adTime = sdf.parse(activatedDate).getTime();
            // 30 * 60 * 1000 = 1,800,000 ms. For example, activation at 14:10:00 gives an expiry
            // displayed as 02:40 PM in the target format.
            long expTime = adTime + (30 * 60 * 1000);
            String sExpDate = targetFormat.format(new Date(expTime));
            expirationDate.setText(sExpDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    private void bindRates(Cursor cursor)
    {
        final LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final LinearLayout ratesContainer = (LinearLayout)rootView.findViewById(R.id.coupon_rates_container);

        View itemView;
        // Columns price_title_1 to price_title_5 are checked in turn, and a slot whose title is
        // null or empty is skipped. A row with only titles 1 and 3 set gets two rate lines.
        for (int i=1; i<6; i++)
        {
            String priceTitle = cursor.getString(cursor.getColumnIndex("price_title_" + i));
            if (priceTitle != null && !priceTitle.isEmpty())
            {
                String priceValue = cursor.getString(cursor.getColumnIndex("price_" + i));
                // Inflated with a null parent, so the root layout attributes of lot_rate_item are
                // not applied.
                itemView = inflater.inflate(R.layout.lot_rate_item,null);
                TextView title = (TextView)itemView.findViewById(R.id.item_title);
                TextView value = (TextView)itemView.findViewById(R.id.item_price);
                title.setText(priceTitle);
                value.setText(priceValue);

                ratesContainer.addView(itemView);
            }
        }

        TextView bulletList = (TextView)rootView.findViewById(R.id.rates_bullet_text);
        String bulletText = "• Rate includes tax <br/>" +
                "• Coupon is required to receive this discount <br/>" +
                "• Space subject to availability";

        bulletList.setText(Html.fromHtml(bulletText));

        // Looked up here rather than in loadCoupon, and setSectionVisibility depends on this
        // having run first.
        activateButton = (Button)rootView.findViewById(R.id.activate_cupon);
        activateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog receives this fragment as its Command. Calling execute with no
                // parameters is the activation path.
                Utils.couponExpirationDialog(activity, CouponDetailFragment.this);
            }
        });
    }

    private void activateCoupon()
    {
        // store the activation date of the coupon in the database
        Uri uri = Uri.parse(DbProvider.COUPON_URI + "/" + couponId);
        ContentValues values = new ContentValues();
        // Written in the same pattern that showExpirationDate parses, so the new value can be
        // displayed straight away.
        final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String activatedDate = sdf.format(new Date());
        values.put("activated_date", activatedDate);
        int updated = activity.getContentResolver().update(uri, values, null, null);
        // update returns the number of rows changed. Zero shows only a toast and leaves the
        // unactivated layout in place.
        if (updated > 0)
        {
            setSectionVisibility(View.VISIBLE,View.GONE);
            showExpirationDate(activatedDate);
        }
        else
        {
            Toast.makeText(activity,R.string.general_error,Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onMapReady(GoogleMap googleMap)
    {
        // The map is configured only on the first non-null delivery, and later callbacks leave it
        // untouched.
        if (map==null)
        {
            // A null map triggers a Play services availability check. Any status other than
            // SUCCESS shows the library's error dialog for that status.
            if(googleMap==null){
                //Check if we were successful in obtaining the map.
                int status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(activity);

                if(status!=ConnectionResult.SUCCESS){

                    int requestCode = 1001;
                    Dialog dialog = GooglePlayServicesUtil.getErrorDialog(status, activity, requestCode);
                    dialog.show();
                }
            }
            else {
                map=googleMap;
                // With all gestures and controls off, the map is a fixed view centered at zoom 15
                // on the lot with one marker. With coordinates left at 0.0 it centers on 0,0.
                map.getUiSettings().setAllGesturesEnabled(false);
                map.getUiSettings().setZoomControlsEnabled(false);
                map.getUiSettings().setCompassEnabled(false);

                LatLng coords = new LatLng(latitude, longitude);
                CameraUpdate zoom = CameraUpdateFactory.newLatLngZoom(coords, 15); // you can adjust zoom by altering second parameter
                map.moveCamera(zoom);

                MarkerOptions markerOptions = new MarkerOptions();
                markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.logo_pin));
                markerOptions.position(coords);
                map.addMarker(markerOptions);
            }
        }
    }

    private void setupDirectionsButton() {
        // The last known position is read as strings from the "MyPrefs" file. With nothing stored,
        // the origin is "0,0".
        final SharedPreferences prefs = activity.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
        final String currentLocationLatitude = prefs.getString("lat", "0");
        final String currentLocationLongitude = prefs.getString("lng", "0");
        final String origin = currentLocationLatitude + "," + currentLocationLongitude;
        // Built from the doubles at bind time, for example 41.5 and -87.25 give "41.5,-87.25".
        // Later changes to the fields do not alter this captured string.
        final String destination = latitude + "," + longitude;

        ImageView directionButton = (ImageView) rootView.findViewById(R.id.lot_direcction);
        directionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.leaveAppDialogForDrivingDirection(activity, CouponDetailFragment.this, origin, destination);
            }
        });
    }

    /**
     * origin and destination are "lat,lng" strings placed into the saddr and daddr query values.
     * startActivity hands the ACTION_VIEW intent to whichever app handles the URL.
     */
    private void openDirections(String origin, String destination) {
        Intent navigation = new Intent(
                Intent.ACTION_VIEW,
                Uri.parse(
                        "https://maps.google.com/maps?saddr=" +
                                origin +
                                "&daddr=" +
                                destination +
                                "&dirflg=d"));

        startActivity(navigation);
    }

    @Override
    public void execute(String... params) {
        // The parameter count picks the action: with none the coupon is activated, otherwise the
        // first two parameters are the origin and destination.
        if (params.length == 0) {
            // Dialog accept
            activateCoupon();
        } else {
            // Direction button
            openDirections(params[0], params[1]);
        }
    }
}
