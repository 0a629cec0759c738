/*
 * Supplies the navigation drawer rows from a list of SideMenuItem. Each row shows the item's icon
 * and its title, both taken from resources.
 */
package com.teldaria.national.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.teldaria.national.R;
import com.teldaria.national.model.SideMenuItem;

import java.util.ArrayList;

public class NavDrawerListAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<SideMenuItem> items;

    public NavDrawerListAdapter(Context context, ArrayList<SideMenuItem> navDrawerItems) {
        this.context = context;
        // The list is kept by reference, so changes the caller makes to it show up on the next
        // refresh.
        this.items = navDrawerItems;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public SideMenuItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as the id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;

        if (row == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated with no parent, so layout parameters declared on the row's root element are
            // not applied.
            row = inflater.inflate(R.layout.drawer_list_item, null);
        }

        ImageView imgIcon = (ImageView) row.findViewById(R.id.icon);
        TextView txtTitle = (TextView) row.findViewById(R.id.title);
        SideMenuItem sideMenuItem = items.get(position);
        imgIcon.setImageResource(sideMenuItem.getIconResId());
        txtTitle.setText(sideMenuItem.getTitleResId());


        return row;
    }

}
