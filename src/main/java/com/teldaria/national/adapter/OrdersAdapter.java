/*
 * Shows orders on the shared rate_item rows: location as title, date as description, and "#" plus
 * the id where a price would go. Orders arrive one at a time through addOrder and are only ever
 * appended. A tap passes the row's Order to the listener given at construction.
 */
package com.teldaria.national.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.teldaria.national.R;
import com.teldaria.national.presentation.orders.Order;

import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

import java.util.ArrayList;
import java.util.List;

/**
 * Orders of My Orders, in the order they arrive. A tap hands the order to the listener.
 */
public class OrdersAdapter extends RecyclerView.Adapter<DailyRatesAdapter.ViewHolder> {

    public interface OnOrderClickListener {
        void onOrderClicked(Order order);
    }

    /**
     * Includes the year, unlike the daily rate times.
     */
    private static final DateTimeFormatter DATE = DateTimeFormat.forPattern("MM/dd/yyyy h:mm a");

    private final LayoutInflater inflater;
    private final OnOrderClickListener listener;
    /**
     * Owned by the adapter and only ever grows; nothing here removes or reorders entries.
     */
    private final List<Order> orders = new ArrayList<>();

    public OrdersAdapter(Context context, OnOrderClickListener listener) {
        inflater = LayoutInflater.from(context);
        this.listener = listener;
    }

    public void addOrder(Order order) {
        orders.add(order);
        // Only the new last row is announced, so existing rows are not rebound.
        notifyItemInserted(orders.size() - 1);
    }

    @Override
    public DailyRatesAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new DailyRatesAdapter.ViewHolder(inflater.inflate(R.layout.rate_item, parent, false));
    }

    @Override
    public void onBindViewHolder(final DailyRatesAdapter.ViewHolder holder, int position) {
        // Captured final so the click reports the order bound to this row, not whatever position
        // the holder holds later.
        final Order order = orders.get(position);
        holder.title.setText(order.getLocation());
        holder.description.setText(DATE.print(order.getDate()));
        // For example, an id of 1042 shows as "#1042".
        holder.price.setText("#" + order.getId());
        // Orders aren't selectable, so the radio is removed from the row's layout.
        holder.radio.setVisibility(View.GONE);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener must not be null; it is called on every tap.
                listener.onOrderClicked(order);
            }
        });
    }

    @Override
    public int getItemCount() {
        return orders.size();
    }
}
