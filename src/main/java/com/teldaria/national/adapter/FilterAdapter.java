/*
 * Lists filter names with a toggle button in each row and keeps the chosen filters in the host
 * activity's selected-filters map, keyed by row position. Toggling a row adds or removes its
 * position, then asks the parent HomeFragment to refresh its parking lots and re-add the pin at
 * the user's position. Finally it relabels the third tab with the count. The context must be a
 * MainActivity or a SearchActivity, and the FilterFragment must be nested in a HomeFragment.
 */
package com.teldaria.national.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.design.widget.TabLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.teldaria.national.FilterFragment;
import com.teldaria.national.HomeFragment;
import com.teldaria.national.MainActivity;
import com.teldaria.national.R;
import com.teldaria.national.SearchActivity;
import com.teldaria.national.common.MyApplication;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class FilterAdapter extends ArrayAdapter<String> {

    private final String TAG = FilterAdapter.class.getSimpleName();


    private ArrayList<String> items;
    private int resourceId;
    private Context context;
    FilterFragment filterFragment;
    MyApplication application;


    public FilterAdapter(Context context, int resourceId, List<String> data, FilterFragment filterFragment) {
        super(context, resourceId, new ArrayList<String>(data));
        application = (MyApplication) context.getApplicationContext();
        this.resourceId = resourceId;
        this.context = context;
        items = new ArrayList<String>();
        // getView reads rows from this copy, while the row count comes from the list handed to
        // super; add appends to both.
        items.addAll(data);
        this.filterFragment = filterFragment;
    }

    @Override
    public void add(String object) {
        // Appends to the local copy as well, so the positions in items stay in step with the count
        // the superclass keeps.
        items.add(object);
        super.add(object);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        FilterViewHolder holder = null;
        View row = convertView;
        if (row == null) {
            Activity activity = (Activity) context;
            LayoutInflater inflater = activity.getLayoutInflater();
            row = inflater.inflate(resourceId, parent, false);
            holder = new FilterViewHolder();

            holder.title = (TextView) row.findViewById(R.id.title);
            holder.toggleButton = (ToggleButton) row.findViewById(R.id.toggleButton);

            row.setTag(holder);
        } else {
            holder = (FilterViewHolder) row.getTag();
        }
        // Rows are read from the local copy by position.
        final String item = items.get(position);

        holder.title.setText(item);

        final FilterViewHolder finalHolder = holder;

        // The listener is replaced on every bind, because a recycled row can show a different
        // position. Each bind captures its own position.
        holder.toggleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Map<Integer, Boolean> map = getSelectedFilters();
                if (finalHolder.toggleButton.isChecked()) {
                    // Only checked filters are stored, and unchecking removes the key. The map
                    // size is therefore the number of active filters.
                    map.put(position, true);

                } else {
                    map.remove(position);
                }

                ((HomeFragment) filterFragment.getParentFragment()).updateParkingLots();
                ((HomeFragment) filterFragment.getParentFragment()).addPinAtMyPosition();
                updateFilterTab(map);

            }
        });

        // The toggle state is set from the map on every bind, so a recycled row does not keep the
        // checked state of the row it showed before.
        if(getSelectedFilters().containsKey(position)) {
            holder.toggleButton.setChecked(true);

        } else {
            holder.toggleButton.setChecked(false);
        }
        return row;
    }



    private Map<Integer, Boolean> getSelectedFilters() {
        Map<Integer, Boolean> map;

        // Any context that is not a MainActivity is cast to SearchActivity.
        if (context instanceof MainActivity) {
            map = ((MainActivity) context).getSelectedFiltersId();
        } else
            map = ((SearchActivity) context).getSelectedFiltersId();

        return map;
    }

    private void updateFilterTab(Map<Integer, Boolean> map) {

        // Tab index 2 is the tab labelled FILTER. With two filters chosen it reads "FILTER (2)",
        // and with none just "FILTER".
        TabLayout.Tab tab = ((HomeFragment) filterFragment.getParentFragment()).getTabLayout().getTabAt(2);

        if (map.isEmpty()) {
            tab.setText("FILTER");
        } else {
            tab.setText("FILTER (" + map.size() + ")");
        }

    }


    static class FilterViewHolder {
        private TextView title;
        private ToggleButton toggleButton;

    }


}
