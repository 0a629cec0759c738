/*
 * Lists a lot's events, filtered by an optional date and a name substring, sorted by event date,
 * and shown ten at a time with a load-more button at the bottom. The lot and the full event list
 * arrive through the fragment arguments and are not changed here. refreshEvents rebuilds or
 * extends the container from them whenever a filter changes or the button is pressed. Picking an
 * event sends it to the same checkout call the daily rates use, and the HTML reply opens in
 * LotPurchaseWebViewActivity.
 */
package com.teldaria.national.presentation.lots;

import android.app.DatePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.teldaria.national.R;
import com.teldaria.national.common.ApiConnection;
import com.teldaria.national.model.Event;
import com.teldaria.national.model.ParkingLot;
import com.teldaria.national.utils.UIUtils;
import com.loopj.android.http.AsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.DateTimeComparator;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class EventsFragment extends TabFragment {
    /**
     * The picker writes the date field in this pattern, and getSelectedDate parses it back with
     * the same one.
     */
    private static final DateTimeFormatter dateFormatter = DateTimeFormat.forPattern("MM/dd/yyyy");
    /**
     * Row label with weekday, full month name, day and 12-hour time with an AM/PM marker. Day and
     * month names follow the default locale.
     */
    private static final DateTimeFormatter eventTimeFormatter = DateTimeFormat.forPattern("EEE, MMMM dd 'at' h:mm a");

    private ParkingLot parkingLot;
    /**
     * Unfiltered list from the arguments; each refresh builds a new filtered list from it.
     */
    private List<Event> events;

    private ScrollView scrollView;
    private EditText dateInput;
    private ImageView clearDateButton;
    private EditText nameInput;
    private LinearLayout eventsContainer;

    /**
     * The list is cast to Serializable, so callers must pass a list that really is one, such as
     * ArrayList, or the cast throws.
     */
    public static EventsFragment newInstance(ParkingLot parkingLot, List<Event> events) {
        EventsFragment eventsFragment = new EventsFragment();
        Bundle args = new Bundle();
        args.putSerializable("parking-lot", parkingLot);
        args.putSerializable("events", (Serializable) events);
        eventsFragment.setArguments(args);
        return eventsFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        parkingLot = (ParkingLot) getArguments().getSerializable("parking-lot");
        events = (List<Event>) getArguments().getSerializable("events");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_events, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        scrollView = (ScrollView) view.findViewById(R.id.scroll_view);
        dateInput = (EditText) view.findViewById(R.id.date);
        clearDateButton = (ImageView) view.findViewById(R.id.clear_date_button);
        nameInput = (EditText) view.findViewById(R.id.name);
        eventsContainer = (LinearLayout) view.findViewById(R.id.events_container);

        setupListeners();

        refreshEvents(true);
    }

    private void setupListeners() {
        dateInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDatePicker();
            }
        });

        // Starts hidden; the date watcher shows it once the field has text.
        clearDateButton.setVisibility(View.GONE);
        clearDateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text fires the date watcher, which rebuilds the list without a date
                // filter and hides this button.
                dateInput.setText("");
            }
        });

        dateInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit restarts the list from its first page.
                refreshEvents(true);

                if (s.length() > 0) {
                    clearDateButton.setVisibility(View.VISIBLE);
                } else {
                    clearDateButton.setVisibility(View.GONE);
                }
            }
        });

        nameInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                refreshEvents(true);
            }
        });
    }

    @Nullable
    private DateTime getSelectedDate() {
        String text = dateInput.getText().toString();
        if (TextUtils.isEmpty(text)) {
            return null;
        }

        return dateFormatter.parseDateTime(text);
    }

    private void showDatePicker() {
        final DateTime baseTime = getSelectedDate();
        DateTime currentDate = DateTime.now();

        // The picker opens on the chosen date if there is one, otherwise on today.
        final DateTime dateTime = baseTime == null ? currentDate : baseTime;

        int year = dateTime.getYear();
        int month = dateTime.getMonthOfYear();
        int day = dateTime.getDayOfMonth();

        DatePickerDialog datePickerDialog = new DatePickerDialog(getContext(), new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

                // Joda months run 1 to 12 and the picker's run 0 to 11, hence the +1 here and the
                // -1 below. For example, March is 3 in Joda and 2 in the picker. The base date's
                // time of day is kept.
                DateTime newDateTime = dateTime.withYear(year).withMonthOfYear(monthOfYear + 1).withDayOfMonth(dayOfMonth);
                // Setting the text also fires the date watcher, which refreshes the list as well.
                dateInput.setText(dateFormatter.print(newDateTime));
                refreshEvents(true);
            }
        }, year, month - 1, day);
        // Days before now cannot be picked.
        datePickerDialog.getDatePicker().setMinDate(currentDate.getMillis());
        datePickerDialog.show();
    }

    /**
     * With refresh true the list starts over at page one. With false it keeps the rows already
     * shown and appends the next page.
     */
    private void refreshEvents(boolean refresh) {
        if (refresh) {
            eventsContainer.removeAllViews();
        }

        // Removes the load-more button left by the previous page, so the child count equals the
        // number of event rows shown, which the paging below uses as its start index.
        if (eventsContainer.getChildCount() > 0) {
            int botomIndex = eventsContainer.getChildCount() - 1;
            if (eventsContainer.getChildAt(botomIndex) instanceof Button) {
                eventsContainer.removeViewAt(botomIndex);
            }
        }

        List<Event> filteredEvents = new ArrayList<>();
        // Matching ignores case, and an empty name matches every event, since every string
        // contains the empty string.
        String nameFilter = nameInput.getText().toString().toLowerCase();
        DateTime dateFilter = getSelectedDate();
        for (final Event event : events) {
            // Compares only year, month and day, after moving the event date into the filter's
            // time zone.
            if (dateFilter == null || DateTimeComparator.getDateOnlyInstance().compare(dateFilter, event.getEventInfo().getDate().toDateTime(dateFilter.getZone())) == 0) {
                if (event.getEventInfo().getName().toLowerCase().contains(nameFilter)) {
                    filteredEvents.add(event);
                }
            }
        }


        // Sorts earliest first. The sort runs on every call, so a later page continues the same
        // order as long as the filters have not changed.
        Collections.sort(filteredEvents, new Comparator<Event>() {
            @Override
            public int compare(Event lhs, Event rhs) {
                return compareEvents(lhs, rhs);
            }

            public int compareEvents(Event one, Event two) {
                return one.getEventInfo().getDate().compareTo(two.getEventInfo().getDate());
            }
        });

        // Example with 25 matches: the first call shows rows 0 to 9, and since max 10 is below 25
        // a button follows. The next press shows 10 to 19. The third shows 20 to 24, and max 30 is
        // not below 25, so no button appears. With exactly 20 matches, the second page ends
        // without a button.
        int index = eventsContainer.getChildCount();
        int max = index + 10;
        LayoutInflater inflater = LayoutInflater.from(getContext());
        while (index < filteredEvents.size() && index < max) {
            final Event event = filteredEvents.get(index);
            View view = inflater.inflate(R.layout.event_item, eventsContainer, false);
            ((TextView) view.findViewById(R.id.name)).setText(event.getEventInfo().getName());
            ((TextView) view.findViewById(R.id.location)).setText(event.getEventVenue().getName());
            ((TextView) view.findViewById(R.id.date_time)).setText(eventTimeFormatter.print(event.getEventInfo().getDate()));
            ((TextView) view.findViewById(R.id.price)).setText("$" + event.getEventProduct().getPrice());
            view.findViewById(R.id.select_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    checkOutEvent(event);
                }
            });
            // index equals the current child count here, so each row is appended in sorted order.
            eventsContainer.addView(view, index);
            index++;
        }

        // A button is added only when matches remain past this page.
        if (max < filteredEvents.size()) {
            Button loadMore = new Button(getContext());
            loadMore.setText(R.string.load_more);
            loadMore.setTextColor(ContextCompat.getColor(getContext(), R.color.red_actionbar));
            loadMore.setTextSize(14);
            loadMore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    refreshEvents(false);
                }
            });
            loadMore.setBackgroundResource(R.drawable.red_button_inverse_selector);

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Converted from dp so the margin scales with screen density.
            params.topMargin = UIUtils.dpToPx(getContext(), 10);
            params.gravity = Gravity.CENTER;
            eventsContainer.addView(loadMore, params);
        }
    }

    private void checkOutEvent(Event event) {
        if (listener != null) {
            listener.onLoadingChange(true);
        }
        // The page opens in the host even when the tab is left before the reply.
        final Context context = getContext();

        // The event id and product id take the places the daily-rate checkout fills with 0L and
        // the rate id. The parking window comes from the event, not from the shared period.
        ApiConnection.checkOutDailyRate(event.getEventInfo().getId(), event.getEventProduct().getId(), parkingLot.getId(), parkingLot.getCapeId(),
                event.getEventInfo().getParkingStart(), event.getEventInfo().getParkingEnd(), new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                        if (listener != null) {
                            listener.onLoadingChange(false);
                        }

                        try {
                            // Decoded as UTF-8 HTML for the purchase page. If the charset is
                            // unsupported, nothing opens.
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
