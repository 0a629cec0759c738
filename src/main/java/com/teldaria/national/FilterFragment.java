/*
 * Fills the list with one row per filter name once the host activity exists. The adapter also gets
 * this fragment, alongside the row layout and the names.
 */
package com.teldaria.national;

import android.os.Bundle;
import android.support.v4.app.ListFragment;

import com.teldaria.national.adapter.FilterAdapter;

import java.util.Arrays;

/**
 * FILTER tab of Find Parking. Row i toggles filter i of R.array.filters_url_keys, whose names
 * R.array.filter_names lists in the same order.
 */
public class FilterFragment extends ListFragment {

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The list is set here rather than at construction because getResources and getActivity
        // need an attached fragment.
        setListAdapter(new FilterAdapter(getActivity(), R.layout.filter_item,
                Arrays.asList(getResources().getStringArray(R.array.filter_names)), this));
    }
}
