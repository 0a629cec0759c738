/*
 * Shows a list of "text:flag" strings, using the text as the row label. Rows flagged "0" are drawn
 * as bold grey headers and all other rows as plain white rows.
 */
package com.teldaria.national.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.teldaria.national.R;

public class ColorArrayAdapter extends ArrayAdapter<Object> {

    private String [] items;

    public ColorArrayAdapter(Context context, int textViewResourceId, Object[] objects) {
        super(context, textViewResourceId, objects);

        // The items are copied into a String array once, so every object passed in must be a
        // String or the cast fails here.
        items = new String[objects.length];
        for(int i = 0 ; i<items.length ; i++) {
            items[i] = (String)objects[i];
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = super.getView(position, convertView, parent);

        TextView myTextView = (TextView) row.findViewById(R.id.row);
        // For example, "Parking:0" shows "Parking" as a header. An item with no colon has no
        // parts[1] and throws below.
        String[] parts = items[position].split(":");
        myTextView.setText(parts[0]);

        // Any flag other than "0", such as "1", gets the normal white style. Both branches set the
        // background and typeface because rows are recycled.
        if(parts[1].equals("0")) {
            row.setBackgroundColor(Color.parseColor("#CCCCCC"));
            myTextView.setTypeface(null, Typeface.BOLD);
        } else {
            row.setBackgroundColor(Color.parseColor("#FFFFFF"));
            myTextView.setTypeface(null, Typeface.NORMAL);
        }
        return row;
    }
}
