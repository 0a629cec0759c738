/*
 * Shows a parking lot's rates in three sections: daily rates fetched from the server for the
 * selected period, coupon prices from the lot's site, and standard rates carried on the lot
 * itself. The lot comes in through the fragment arguments. The period lives in static start and
 * end values on PeriodSelectorActivity, so a change made there shows up whenever refreshPeriod
 * runs: on view creation, on resume, or on return from the selector. The rate the user picks in
 * DailyRatesAdapter goes to checkout, and the HTML reply opens in LotPurchaseWebViewActivity.
 */
package com.teldaria.national.presentation.lots;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.teldaria.national.R;
import com.teldaria.national.common.ApiConnection;
import com.teldaria.national.common.HttpApiAdapter;
import com.teldaria.national.common.ParserHelper;
import com.teldaria.national.model.DailyRate;
import com.teldaria.national.model.ParkingLot;
import com.teldaria.national.model.StandardRate;
import com.teldaria.national.presentation.common.PeriodSelectorActivity;
import com.teldaria.national.presentation.common.PeriodView;
import com.loopj.android.http.AsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

import com.teldaria.national.adapter.DailyRatesAdapter;

public class DailyRatesFragment extends TabFragment {

    /**
     * Read from the arguments in onCreate. Every section and both requests dereference it, so it
     * must be set before the view is built.
     */
    private ParkingLot parkingLot;

    private PeriodView periodView;
    private ViewGroup dailyRatesContainer;
    private RecyclerView dailyRatesRecyclerView;
    private DailyRatesAdapter dailyRatesAdapter;
    private ViewGroup couponRatesContainer;
    private View mobileCouponButton;
    private ViewGroup couponRatesGroup;
    private ViewGroup standardRatesContainer;
    private ViewGroup standardRatesGroup;

    /**
     * Stores the lot under the "parking-lot" key, which onCreate reads back. The framework keeps
     * fragment arguments when it recreates the fragment, so the lot is restored then too.
     */
    public static DailyRatesFragment newInstance(ParkingLot parkingLot) {
        DailyRatesFragment dailyRatesFragment = new DailyRatesFragment();
        Bundle args = new Bundle();
        args.putSerializable("parking-lot", parkingLot);
        dailyRatesFragment.setArguments(args);
        return dailyRatesFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        parkingLot = (ParkingLot) getArguments().getSerializable("parking-lot");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.daily_rates_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Views are bound before anything else because refreshPeriod and the populate methods
        // below read these fields.
        periodView = (PeriodView) view.findViewById(R.id.period_view);
        dailyRatesContainer = (ViewGroup) view.findViewById(R.id.daily_rates_container);
        dailyRatesRecyclerView = (RecyclerView) view.findViewById(R.id.daily_rates_recycler_view);
        dailyRatesRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        dailyRatesAdapter = new DailyRatesAdapter(getContext());
        dailyRatesRecyclerView.setAdapter(dailyRatesAdapter);
        couponRatesContainer = (ViewGroup) view.findViewById(R.id.coupon_rates_container);
        mobileCouponButton = couponRatesContainer.findViewById(R.id.mobile_coupon_button);
        couponRatesGroup = (ViewGroup) couponRatesContainer.findViewById(R.id.coupon_rates_group);
        standardRatesContainer = (ViewGroup) view.findViewById(R.id.standard_rates_container);
        standardRatesGroup = (ViewGroup) view.findViewById(R.id.standard_rates_group);

        view.findViewById(R.id.proceed_checkout_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                proceedToCheckout();
            }
        });

        refreshPeriod();
        setupPeriodClick();
        populateCouponRates();
        populateStandardRates();
    }

    /**
     * Re-reads the shared period each time the fragment resumes, so the rates follow a period
     * changed on another screen.
     */
    @Override
    public void onResume() {
        super.onResume();
        refreshPeriod();
    }

    private void refreshPeriod() {
        // The period is written into periodView first because loadDailyRates reads the request
        // window back from it.
        periodView.setPeriod(PeriodSelectorActivity.getStartDateTime(), PeriodSelectorActivity.getEndDateTime());
        loadDailyRates();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Ignored unless the result is OK, so a cancelled selector leaves the period and rates as
        // they were.
        if (resultCode == Activity.RESULT_OK) {
            // The case value must equal the request code passed in setupPeriodClick, or this
            // branch never runs.
            switch (requestCode) {

                // returned from the period selector
                case 3232:
                    refreshPeriod();
                    break;
            }
        }
    }

    private void populateCouponRates() {
        // The section is hidden when the lot has no site or the site's price map is empty.
        // Otherwise each map entry becomes one row, with the key as the time label and the value
        // as the price, in the map's iteration order.
        if (parkingLot.getParkingLotSite() == null || parkingLot.getParkingLotSite().getPrices().size() <= 0) {
            couponRatesContainer.setVisibility(View.GONE);
        } else {
            // The cast requires this fragment to sit inside a LotDetailFragment; with any other
            // parent, a tap throws ClassCastException.
            mobileCouponButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((LotDetailFragment) getParentFragment()).getMobileCoupon();
                }
            });

            LayoutInflater inflater = LayoutInflater.from(getContext());
            for (Map.Entry<String, String> entry : parkingLot.getParkingLotSite().getPrices().entrySet()) {
                View view = inflater.inflate(R.layout.daily_rate_coupon_item, couponRatesGroup, false);
                ((TextView) view.findViewById(R.id.time)).setText(entry.getKey());
                ((TextView) view.findViewById(R.id.price)).setText(entry.getValue());
                couponRatesGroup.addView(view);
            }
        }
    }

    private void populateStandardRates() {
        // Follows the same pattern as the coupon rates and reuses the coupon row layout, filled
        // with each rate's title and price.
        if (parkingLot.getStandardRates() == null || parkingLot.getStandardRates().size() <= 0) {
            standardRatesContainer.setVisibility(View.GONE);
        } else {

            LayoutInflater inflater = LayoutInflater.from(getContext());
            for (StandardRate stadardRate : parkingLot.getStandardRates()) {
                View view = inflater.inflate(R.layout.daily_rate_coupon_item, standardRatesGroup, false);
                ((TextView) view.findViewById(R.id.time)).setText(stadardRate.getTitle());
                ((TextView) view.findViewById(R.id.price)).setText(stadardRate.getPrice());
                standardRatesGroup.addView(view);
            }
        }
    }

    private void setupPeriodClick() {
        periodView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 3232 is the code onActivityResult matches to refresh the period.
                startActivityForResult(PeriodSelectorActivity.startActivity(getContext()), 3232);
            }
        });
    }


    private void loadDailyRates() {
        // Lots without cnp enabled hide the period picker and the daily rates entirely and make no
        // request.
        if (!parkingLot.isCnp_enabled()) {
            periodView.setVisibility(View.GONE);
            dailyRatesContainer.setVisibility(View.GONE);
            return;
        }

        // listener is inherited and may be null, so every call through it is checked first.
        if (listener != null) {
            listener.onLoadingChange(true);
        }

        // The start and end sent here are the ones refreshPeriod has just put into periodView.
        ApiConnection.getDailyRates(parkingLot.getId(), parkingLot.getCapeId(), periodView.getStart(), periodView.getEnd(),
                new HttpApiAdapter(false) {
                    @Override
                    public void onSuccess(int statusCode, Object response) {
                        if (listener != null) {
                            listener.onLoadingChange(false);
                        }

                        // Starts empty so a parse failure falls through to the empty case below:
                        // onFailure clears the loading state and the daily section is hidden.
                        List<DailyRate> items = new ArrayList<>();
                        try {
                            items = ParserHelper.getDailyRates(response, parkingLot);
                        } catch (JSONException e) {
                            onFailure(e);
                        }

                        // Zero rates hides the section rather than showing an empty list. Any
                        // other result replaces the adapter's rates and makes the section visible
                        // again, which matters after an earlier empty period hid it.
                        if (items.size() == 0) {
                            dailyRatesContainer.setVisibility(View.GONE);
                        } else {
                            dailyRatesContainer.setVisibility(View.VISIBLE);
                            dailyRatesAdapter.setDailyRates(items);
                        }
                    }

                    @Override
                    public void onFailure(Throwable e) {
                        // Only the loading state is cleared; the previous list and its visibility
                        // stay as they were.
                        if (listener != null) {
                            listener.onLoadingChange(false);
                        }
                    }
                });
    }

    private void proceedToCheckout() {
        // With no rate selected the button does nothing, not even show loading.
        DailyRate selectedDailyRate = dailyRatesAdapter.getSelectedRate();
        if (selectedDailyRate == null) {
            return;
        }

        if (listener != null) {
            listener.onLoadingChange(true);
        }
        // The page opens in the host even when the tab is left before the reply.
        final Context context = getContext();

        // 0L fills the first parameter, which EventsFragment uses for the event id. The rest
        // identify the rate and the lot, plus the rate's own start and end.
        ApiConnection.checkOutDailyRate(0L, selectedDailyRate.getId(), parkingLot.getId(), parkingLot.getCapeId(),
                selectedDailyRate.getStart(), selectedDailyRate.getEnd(), new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                        if (listener != null) {
                            listener.onLoadingChange(false);
                        }

                        try {
                            // The reply body is decoded as UTF-8 HTML and handed to the purchase
                            // page. If the charset is unsupported, nothing opens.
                            String html = new String(responseBody, "UTF-8");
                            LotPurchaseWebViewActivity.start(context, html);
                        } catch (UnsupportedEncodingException ignored) {
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                        // Failure only clears the loading state.
                        if (listener != null) {
                            listener.onLoadingChange(false);
                        }
                    }
                });
    }
}
