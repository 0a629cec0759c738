/*
 * Custom LinearLayout that inflates period_view into itself and shows a start and end DateTime as
 * separate date and time labels. It keeps the two values so callers can read them back with
 * getStart and getEnd.
 */
package com.teldaria.national.presentation.common;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.teldaria.national.R;

import org.joda.time.DateTime;

public class PeriodView extends LinearLayout {

    private TextView startDateView, startTimeView, endDateView, endTimeView;
    private DateTime startDateTime, endDateTime;

    public PeriodView(final Context context) {
        super(context);

        initViews();
    }

    public PeriodView(final Context context, @Nullable final AttributeSet attrs) {
        super(context, attrs);

        initViews();
    }

    public PeriodView(final Context context, @Nullable final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initViews();
    }

    private void initViews() {
        // attachToRoot is true, so the layout's views become children of this view and the
        // findViewById calls below find them.
        LayoutInflater.from(getContext()).inflate(R.layout.period_view, this, true);
        startDateView = (TextView) findViewById(R.id.start_date);
        startTimeView = (TextView) findViewById(R.id.start_time);
        endDateView = (TextView) findViewById(R.id.end_date);
        endTimeView = (TextView) findViewById(R.id.end_time);
    }

    /**
     * Both arguments must be non-null, since each is formatted at once. Times use a 12-hour clock
     * with no space before the marker, so 15:05 shows as 3:05PM.
     */
    public void setPeriod(final DateTime start, final DateTime end) {
        startDateTime = start;
        endDateTime = end;

        startDateView.setText(start.toString("MMM d, yyyy"));
        startTimeView.setText(start.toString("h:mma"));
        endDateView.setText(end.toString("MMM d, yyyy"));
        endTimeView.setText(end.toString("h:mma"));
    }

    public DateTime getStart() {
        return startDateTime;
    }

    public DateTime getEnd() {
        return endDateTime;
    }

}
