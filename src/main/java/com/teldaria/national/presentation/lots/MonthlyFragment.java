/*
 * Shows the monthly parking rates of one lot as a selectable list, with a footer text and a button
 * that opens the purchase page of the chosen rate. The lot, the rate list and the footer text
 * travel in the arguments bundle written by newInstance, are read back in onCreate and are bound
 * to the views in onViewCreated, so the fragment must be created through newInstance. When the
 * lot's monthly flag is "N", the list, the button and the title are hidden and only the footer
 * stays visible.
 */
package com.teldaria.national.presentation.lots;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.teldaria.national.R;
import com.teldaria.national.model.MonthlyRate;
import com.teldaria.national.model.ParkingLot;

import java.io.Serializable;
import java.util.List;

import com.teldaria.national.adapter.MonthlyRateAdapter;

public class MonthlyFragment extends TabFragment {

    private ParkingLot parkingLot;
    private List<MonthlyRate> monthlyRates;
    private TextView footerView;
    private String footerText;
    private RecyclerView recyclerView;
    private MonthlyRateAdapter rateAdapter;
    private Button purchaseButton;

    public static MonthlyFragment newInstance(final ParkingLot parkingLot, final List<MonthlyRate> monthlyRates, final String footerText) {
        final MonthlyFragment f = new MonthlyFragment();
        final Bundle b = new Bundle();
        b.putSerializable("parking-lot", parkingLot);
        // The cast only works if the list passed in is a Serializable implementation at runtime;
        // any other List type throws ClassCastException here.
        b.putSerializable("monthly-rates", (Serializable) monthlyRates);
        b.putString("footer-text", footerText);
        f.setArguments(b);
        return f;
    }

    @Override
    public void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Relies on newInstance having set the arguments; a fragment built any other way has null
        // arguments and fails here.
        this.parkingLot = (ParkingLot) getArguments().getSerializable("parking-lot");
        this.monthlyRates = (List<MonthlyRate>) getArguments().getSerializable("monthly-rates");
        this.footerText = getArguments().getString("footer-text");
    }

    @Override
    @Nullable
    public View onCreateView(final LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.monthly_fragment, container, false);
    }

    @Override
    public void onViewCreated(final View view, @Nullable final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        this.footerView = (TextView) view.findViewById(R.id.footer);
        this.footerView.setText(this.footerText);

        this.recyclerView = (RecyclerView) view.findViewById(R.id.parking_options_recycler_view);
        // Tells the RecyclerView that changes to the adapter's contents do not change the view's
        // own size, so it can skip relayout of itself on updates.
        this.recyclerView.setHasFixedSize(true);
        this.recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The adapter owns the selection state that the purchase button reads back through
        // getSelectedRate.
        this.rateAdapter = new MonthlyRateAdapter(getContext(), this.monthlyRates);
        this.recyclerView.setAdapter(this.rateAdapter);
        this.purchaseButton = (Button) view.findViewById(R.id.proceed_checkout_button);
        this.purchaseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // With no rate selected, getSelectedRate gives null and the click does nothing.
                final MonthlyRate rate = MonthlyFragment.this.rateAdapter.getSelectedRate();
                if (rate != null) {
                    // Opens the selected rate's own purchase URL in the in-app web view screen.
                    LotPurchaseWebViewActivity.start(getContext(), rate.getPurchaseUrl());
                }
            }
        });

        // Calling equals on the constant keeps a null flag from throwing; null or any value other
        // than "N" leaves the list and button shown.
        if ("N".equals(this.parkingLot.getMonthly())) {
            this.recyclerView.setVisibility(View.GONE);
            this.purchaseButton.setVisibility(View.GONE);
            view.findViewById(R.id.title).setVisibility(View.GONE);
        }
    }
}
