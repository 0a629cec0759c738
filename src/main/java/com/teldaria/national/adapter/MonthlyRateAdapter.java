/*
 * Lists monthly plans on the same rows and holder as DailyRatesAdapter, with the same single-index
 * selection. The list is fixed at construction, so the choice survives until the adapter is
 * replaced.
 */
package com.teldaria.national.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.teldaria.national.R;
import com.teldaria.national.model.MonthlyRate;

import java.util.List;

/**
 * Monthly plans of a lot, one selectable at a time. Rows use the daily rate layout without the
 * time line.
 */
public class MonthlyRateAdapter extends RecyclerView.Adapter<DailyRatesAdapter.ViewHolder> {

    private final LayoutInflater inflater;
    /**
     * Kept as given and may be null, which getItemCount treats as an empty list.
     */
    private final List<MonthlyRate> rates;
    private int selected = -1;

    public MonthlyRateAdapter(Context context, List<MonthlyRate> rates) {
        inflater = LayoutInflater.from(context);
        this.rates = rates;
    }

    public MonthlyRate getSelectedRate() {
        // Null until a row is tapped.
        return selected < 0 ? null : rates.get(selected);
    }

    @Override
    public DailyRatesAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new DailyRatesAdapter.ViewHolder(inflater.inflate(R.layout.rate_item, parent, false));
    }

    @Override
    public void onBindViewHolder(final DailyRatesAdapter.ViewHolder holder, int position) {
        MonthlyRate rate = rates.get(position);
        holder.title.setText(rate.getDescription());
        // Hidden on every bind, so no recycled row ever shows the time line.
        holder.description.setVisibility(View.GONE);
        // Shown exactly as getAmount returns it, without the currency formatting the daily rows
        // get.
        holder.price.setText(rate.getAmount());
        holder.radio.setChecked(position == selected);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tap-time position plus a full refresh, so the previous radio unchecks.
                selected = holder.getAdapterPosition();
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public int getItemCount() {
        return rates == null ? 0 : rates.size();
    }
}
