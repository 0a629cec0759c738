/*
 * Lists rates as rate_item rows, each with a radio, and keeps the one chosen position in the
 * adapter rather than in the rows. Callers hand in a list with setDailyRates and read the choice
 * back with getSelectedRate. Every bind sets each radio from that single index, so at most one row
 * shows as checked.
 */
package com.teldaria.national.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import com.teldaria.national.R;
import com.teldaria.national.model.DailyRate;

import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Daily rates of a lot, one selectable at a time. New rates clear the selection.
 */
public class DailyRatesAdapter extends RecyclerView.Adapter<DailyRatesAdapter.ViewHolder> {

    /**
     * Month/day and a 12-hour time with an AM/PM marker, no year. Start and end are joined by " -
     * " in the description line.
     */
    private static final DateTimeFormatter TIME = DateTimeFormat.forPattern("MM/dd h:mm a");

    private final LayoutInflater inflater;
    /**
     * Starts empty, so no rows show before setDailyRates. Afterwards it holds the caller's list
     * itself, not a copy.
     */
    private List<DailyRate> dailyRates = new ArrayList<>();
    /**
     * -1 means no choice; otherwise an index into dailyRates.
     */
    private int selected = -1;

    public DailyRatesAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    public void setDailyRates(List<DailyRate> dailyRates) {
        this.dailyRates = dailyRates;
        // Reset because the old index would point at a different rate, or past the end, of the new
        // list.
        selected = -1;
        notifyDataSetChanged();
    }

    public DailyRate getSelectedRate() {
        return selected < 0 ? null : dailyRates.get(selected);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(inflater.inflate(R.layout.rate_item, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        DailyRate rate = dailyRates.get(position);
        holder.title.setText(rate.getName());
        holder.description.setText(TIME.print(rate.getStart()) + " - " + TIME.print(rate.getEnd()));
        // Always two decimals with at least one integer digit: 5 prints "$5.00" and 0.5 prints
        // "$0.50".
        holder.price.setText("$" + new DecimalFormat("#0.00").format(rate.getCost()));
        // Set on every bind because holders are recycled and would otherwise keep an earlier row's
        // check.
        holder.radio.setChecked(position == selected);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at click time because rows may have moved since binding.
                // The full refresh rebinds every row, which clears the previously checked radio.
                selected = holder.getAdapterPosition();
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public int getItemCount() {
        return dailyRates.size();
    }

    /**
     * Holder for rate_item, also used by MonthlyRateAdapter and OrdersAdapter, which hide the
     * views they don't fill.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView title, description, price;
        final RadioButton radio;

        ViewHolder(View view) {
            super(view);
            title = (TextView) view.findViewById(R.id.title);
            description = (TextView) view.findViewById(R.id.description);
            price = (TextView) view.findViewById(R.id.price);
            radio = (RadioButton) view.findViewById(R.id.radio);
        }
    }
}
