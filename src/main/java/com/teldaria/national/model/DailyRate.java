/*
 * Holds one daily rate read from a JSON object: its id, name, cost, start time and end time,
 * exposed through read-only getters.
 */
package com.teldaria.national.model;

import java.io.Serializable;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.json.JSONException;
import org.json.JSONObject;

public class DailyRate implements Serializable {

    private long id;
    private String name;
    private DateTime start;
    private DateTime end;
    private double cost;

    private static final DateTimeFormatter dateTimeFormatter =
            DateTimeFormat.forPattern("yyyy/MM/dd HH:mm:ss Z");

    /**
     * The id doubles as a key: for id 7, the name comes from product["7"], and the cost and times
     * come from details["7"]. total_cost is a string parsed to a double, and any missing key
     * throws JSONException.
     */
    public DailyRate(JSONObject dailyRate, DateTimeZone timeZone) throws JSONException {
        id = dailyRate.getLong("id");
        name = dailyRate.getJSONObject("product")
                .getJSONObject(Long.toString(id)).getString("name");
        JSONObject details = dailyRate.getJSONObject("details").getJSONObject(Long.toString(id));
        cost = Double.parseDouble(details.getString("total_cost"));
        // toDateTime keeps the parsed instant and only changes the zone it is shown in.
        start = dateTimeFormatter.parseDateTime(details.getString("start_at"))
                .toDateTime(timeZone);
        end = dateTimeFormatter.parseDateTime(details.getString("stop_at"))
                .toDateTime(timeZone);
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public DateTime getStart() {
        return start;
    }

    public DateTime getEnd() {
        return end;
    }

    public double getCost() {
        return cost;
    }
}
