/*
 * Shows a list of parking lots with name, address, distance in miles and company logo. Lots that
 * have a quick rate also get a quick-buy button, and clicking it hands the lot to the Listener
 * given in the constructor. The adapter starts from a copy of the list passed in, but updateData
 * keeps the caller's list itself and refreshes the view.
 */
package com.teldaria.national.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.teldaria.national.R;
import com.teldaria.national.common.Utils;
import com.teldaria.national.model.CompanyId;
import com.teldaria.national.model.ParkingLot;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class ParkingLotAdapter extends BaseAdapter {

    /**
     * Callback for the quick-buy button. It may be null, and then clicks do nothing.
     */
    public interface Listener {
        public void onQuickBuy(ParkingLot parkingLot);
    }

    /**
     * Formats costs with exactly two decimals and at least one integer digit: 4.5 becomes "4.50"
     * and 0.499 becomes "0.50".
     */
    private static DecimalFormat priceFormat = new DecimalFormat("#0.00");
    private List<ParkingLot> lots;
    private int resourceId;
    private Context context;
    private final Listener listener;

    public ParkingLotAdapter(Context context, int resourceId, List<ParkingLot> data, Listener listener) {
        this.resourceId = resourceId;
        this.context = context;
        this.listener = listener;
        lots = new ArrayList<ParkingLot>();
        lots.addAll(data);

    }

    /**
     * Does not call notifyDataSetChanged, so callers must refresh the list themselves after
     * adding.
     */
    public void add(ParkingLot lot) {
        lots.add(lot);
    }

    @Override
    public int getCount() {
        // lots is null only after updateData(null), and the count is then zero.
        return lots == null ? 0 : lots.size();
    }

    @Override
    public ParkingLot getItem(int position) {
        return lots.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public void updateData(List<ParkingLot> data) {
        // Unlike the constructor, this keeps the list passed in by reference instead of copying
        // it.
        lots = data;
        notifyDataSetChanged();
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ParkingLotViewHolder holder = null;
        View row = convertView;
        if (row == null) {
            Activity activity = (Activity) context;
            LayoutInflater inflater = activity.getLayoutInflater();
            row = inflater.inflate(resourceId, parent, false);
            holder = new ParkingLotViewHolder();

            holder.titleView = (TextView) row.findViewById(R.id.title);
            holder.descriptionView = (TextView) row.findViewById(R.id.description);
            holder.logoView = (ImageView) row.findViewById(R.id.logo);
            holder.distanceView = (TextView) row.findViewById(R.id.distance);
            holder.quickBuyButton = (TextView) row.findViewById(R.id.quick_buy_button);

            row.setTag(holder);
        } else {
            holder = (ParkingLotViewHolder) row.getTag();
        }
        final ParkingLot lot = lots.get(position);
        holder.titleView.setText(lot.getLocationName());
        holder.descriptionView.setText(lot.getLotAddress());
        holder.distanceView.setText(String.valueOf(lot.getDistance()) + " " + context.getString(R.string.miles));

        // Rows are recycled, so the button is hidden or shown explicitly on every bind. For a
        // quick rate costing 4.5 it reads "$4.50" followed by two spaces and the quick_buy text.
        if (lot.getQuickRate() == null) {
            holder.quickBuyButton.setVisibility(View.GONE);
        } else {
            holder.quickBuyButton.setVisibility(View.VISIBLE);
            holder.quickBuyButton.setText("$" + priceFormat.format(lot.getQuickRate().getCost()) + "  " + context.getString(R.string.quick_buy));
            // A new listener captures this row's lot and replaces the one the recycled view
            // carried.
            holder.quickBuyButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onQuickBuy(lot);
                    }
                }
            });
        }

        CompanyId companyId = lot.getParentCompanyId();
        // The same logo lookup as in CouponAdapter.
        int image = Utils.getParentCompanyLogo(companyId, Utils.PARKING_LOGO_SIMPLE);

        holder.logoView.setImageResource(image);
        return row;
    }


    static class ParkingLotViewHolder {
        private TextView titleView;
        private TextView descriptionView;
        private TextView distanceView;
        private TextView quickBuyButton;
        private ImageView logoView;


    }
}
