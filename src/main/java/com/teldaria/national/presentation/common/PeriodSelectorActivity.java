/*
 * Activity that lets the user pick a start and end date and time through picker dialogs and shows
 * the length between them. The chosen values live in static fields shared by every instance and
 * read by other code through the static getters. onResume fills them via checkTimePeriod before
 * the views are drawn, and the pickers read them on click, so they must already be set. Times
 * chosen in the time picker are rounded up to the next half hour, and submit returns RESULT_OK
 * only when the start is not after the end.
 */
package com.teldaria.national.presentation.common;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;

import com.teldaria.national.BaseTimeoutActivity;
import com.teldaria.national.R;

import org.joda.time.DateTime;
import org.joda.time.Period;
import org.joda.time.PeriodType;

public class PeriodSelectorActivity extends BaseTimeoutActivity {

    /**
     * Static, so the chosen period outlives this activity; null until checkTimePeriod first runs.
     */
    private static DateTime startDateTime, endDateTime;

    private EditText startDateField, startTimeField, endDateField, endTimeField;
    private TextView periodTextView;

    /**
     * Only builds the Intent; starting it is left to the caller.
     */
    public static Intent startActivity(final Context context) {
        return new Intent(context, PeriodSelectorActivity.class);
    }

    @Override
    protected void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_period_selector);

        startDateField = (EditText) findViewById(R.id.start_date);
        startTimeField = (EditText) findViewById(R.id.start_time);
        endDateField = (EditText) findViewById(R.id.end_date);
        endTimeField = (EditText) findViewById(R.id.end_time);
        periodTextView = (TextView) findViewById(R.id.period_text_view);

        bindDatePicker(startDateField, true);
        bindDatePicker(endDateField, false);
        bindTimePicker(startTimeField, true);
        bindTimePicker(endTimeField, false);

        findViewById(R.id.submit_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // When invalid, isPeriodValid has already shown an error and the activity stays
                // open.
                if (isPeriodValid()) {
                    // The result Intent carries no extras; the period is read back through
                    // getStartDateTime and getEndDateTime.
                    setResult(RESULT_OK, new Intent());
                    finish();
                }
            }
        });

        findViewById(R.id.close_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                finish();
            }
        });
    }

    private void bindDatePicker(final EditText editText, final boolean isStart) {
        editText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                int year, monthOfYear, dayOfMonth;

                if (isStart) {
                    year = startDateTime.getYear();
                    // Joda months run 1 to 12 while DatePickerDialog expects 0 to 11, hence the
                    // minus one here and the plus one when a date is set.
                    monthOfYear = startDateTime.getMonthOfYear() - 1;
                    dayOfMonth = startDateTime.getDayOfMonth();
                } else {
                    year = endDateTime.getYear();
                    monthOfYear = endDateTime.getMonthOfYear() - 1;
                    dayOfMonth = endDateTime.getDayOfMonth();
                }

                showDatePicker(year, monthOfYear, dayOfMonth, isStart);
            }
        });
    }

    private void showDatePicker(final int year, final int monthOfYear, final int dayOfMonth, final boolean isStart) {
        final DatePickerDialog datePickerDialog = new DatePickerDialog(this,
                new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(final DatePicker view, final int year, final int monthOfYear, final int dayOfMonth) {
                        if (isStart) {
                            startDateTime = startDateTime.withYear(year).withMonthOfYear(monthOfYear + 1).withDayOfMonth(dayOfMonth);
                            // A new start date may pass the end; if so the end is moved to two
                            // hours after the start.
                            adjustEndDateTime();

                        } else {
                            // End edits are not adjusted; an end before the start is caught by
                            // isPeriodValid.
                            endDateTime = endDateTime.withYear(year).withMonthOfYear(monthOfYear + 1).withDayOfMonth(dayOfMonth);
                        }

                        updateViews();
                    }
                }, year, monthOfYear, dayOfMonth);


        // The start may not be earlier than now and the end not earlier than the current start.
        // The picker restricts whole days, so an end time on the start's day can still fall before
        // the start.
        final long minDateMillis = isStart ? DateTime.now().getMillis() : startDateTime.getMillis();
        datePickerDialog.getDatePicker().setMinDate(minDateMillis);
        datePickerDialog.show();
    }

    private void bindTimePicker(final EditText editText, final boolean isStart) {
        editText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                int hourOfDay, minute;

                if (isStart) {
                    hourOfDay = startDateTime.getHourOfDay();
                    minute = startDateTime.getMinuteOfHour();

                } else {
                    hourOfDay = endDateTime.getHourOfDay();
                    minute = endDateTime.getMinuteOfHour();
                }

                showTimePicker(isStart, hourOfDay, minute);
            }
        });
    }

    private void adjustEndDateTime() {
        if (startDateTime.isAfter(endDateTime)) {
            // Two hours after the start, with no further rounding.
            endDateTime = startDateTime.plusHours(2);
        }
    }

    /**
     * Minutes to add to reach the next :00 or :30: minute 10 gives 20, minute 45 gives 15, and
     * exactly 0 or 30 gives 0. Seconds and milliseconds are not looked at.
     */
    private static int minutesToNextHalfHour(final DateTime time) {
        final int minute = time.getMinuteOfHour();

        if (minute > 0) {
            final int next = (minute > 30) ? 60 : 30;
            return next - minute;

        } else {
            return 0;
        }
    }

    private static void setStartDateTime(final DateTime dateTime) {
        startDateTime = dateTime.plusMinutes(minutesToNextHalfHour(dateTime));
    }

    private static void setEndDateTime(final DateTime dateTime) {
        endDateTime = dateTime.plusMinutes(minutesToNextHalfHour(dateTime));
    }

    private void showTimePicker(final boolean isStart, final int hourOfDay, final int minute) {
        final TimePickerDialog timePickerDialog = new TimePickerDialog(this,
                new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(final TimePicker view, final int hourOfDay, final int minute) {
                        if (isStart) {
                            setStartDateTime(startDateTime.withHourOfDay(hourOfDay).withMinuteOfHour(minute));
                            adjustEndDateTime();

                        } else {
                            setEndDateTime(endDateTime.withHourOfDay(hourOfDay).withMinuteOfHour(minute));
                        }

                        updateViews();
                    }
                }, hourOfDay, minute, false);

        timePickerDialog.show();
    }

    private void updateViews() {
        startDateField.setText(startDateTime.toString("M/d/yyyy"));
        startTimeField.setText(startDateTime.toString("hh:mm a"));
        endDateField.setText(endDateTime.toString("M/d/yyyy"));
        endTimeField.setText(endDateTime.toString("hh:mm a"));

        // isPeriodValid also shows its error here, so an invalid pick is reported as soon as it is
        // made.
        if (isPeriodValid()) {
            // PeriodType.time() has no days field, so whole days go into hours: a span of 26.5
            // hours gives 26 hours and 30 minutes.
            final Period period = new Period(startDateTime, endDateTime, PeriodType.time());
            periodTextView.setText(getResources().getQuantityString(R.plurals.hours, period.getHours(), period.getHours())
                    + (period.getMinutes() > 0 ? " " + getResources().getQuantityString(R.plurals.minutes, period.getMinutes(), period.getMinutes()) : ""));

        } else {
            periodTextView.setText("");
        }
    }

    private boolean isPeriodValid() {
        final boolean isValid;

        if (startDateTime.isAfter(endDateTime)) {
            showError(R.string.invalid_time_period_selected);
            isValid = false;

        } else {
            isValid = true;
        }

        return isValid;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs before updateViews so the static fields are non-null and not in the past when they
        // are formatted.
        checkTimePeriod();
        updateViews();
    }

    public static void checkTimePeriod() {
        final DateTime startFromNow = DateTime.now();

        // A start already in the past resets both values, dropping any end the user picked.
        if (startDateTime == null || endDateTime == null || startDateTime.isBefore(startFromNow)) {
            // Example, ignoring seconds: at 9:10 the start becomes 9:30 and the end 11:30; at 9:45
            // they become 10:00 and 12:00.
            setStartDateTime(startFromNow);
            setEndDateTime(startFromNow.plusHours(2));
        }
    }

    /**
     * Calls checkTimePeriod first, so callers get a non-null start that was not in the past when
     * checked; this can replace the stored period.
     */
    public static DateTime getStartDateTime() {
        checkTimePeriod();
        return startDateTime;
    }

    public static DateTime getEndDateTime() {
        checkTimePeriod();
        return endDateTime;
    }

}
