/*
 * Binds rows from a database cursor to the parking-lot list item layout, showing each location's
 * name, address and parent-company logo. newView inflates a row and attaches a ViewHolder that
 * caches its child views. bindView takes that holder back for each cursor row and reads the
 * columns by name.
 */
package com.teldaria.national.adapter;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.teldaria.national.R;
import com.teldaria.national.common.Utils;
import com.teldaria.national.model.CompanyId;

public class CouponAdapter extends CursorAdapter {

    private static final String TAG = CouponAdapter.class.getSimpleName();

    private boolean enabled = true;

    public CouponAdapter(Context context, Cursor cursor, int flags) {
        super(context, cursor, flags);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(R.layout.list_view_item_parkinglot, parent, false);
        view.setTag(new ViewHolder(view));
        return view;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // The tag is set in newView, so every view passed here carries a ViewHolder made by this
        // adapter.
        ViewHolder holder = (ViewHolder) view.getTag();

        // Columns are looked up by name on every bind. The cursor must contain location_name,
        // location_address and location_parent_company_id.
        String location_name = cursor.getString(cursor
                .getColumnIndex("location_name"));
        holder.titleView.setText(location_name);

        String location_address = cursor.getString(cursor
                .getColumnIndex("location_address"));
        holder.descriptionView.setText(location_address);

        // The stored integer is mapped to a CompanyId before the logo lookup. The same type is passed
        // here as in ParkingLotAdapter.
        CompanyId companyId = CompanyId.getEnum(cursor.getInt(cursor.getColumnIndex("location_parent_company_id")));
        int image = Utils.getParentCompanyLogo(companyId, Utils.PARKING_LOGO_SIMPLE);
        holder.logoView.setImageResource(image);

    }

    public static class ViewHolder {
        private TextView titleView;
        private TextView descriptionView;
        private TextView distanceView;
        private ImageView logoView;

        public ViewHolder(View view) {
            titleView = (TextView) view.findViewById(R.id.title);
            descriptionView = (TextView) view.findViewById(R.id.description);
            logoView = (ImageView) view.findViewById(R.id.logo);
            distanceView = (TextView) view.findViewById(R.id.distance);
            // The distance field in the shared layout is hidden once, when the holder is made, and
            // bindView never fills it.
            distanceView.setVisibility(View.GONE);

        }
    }

}
