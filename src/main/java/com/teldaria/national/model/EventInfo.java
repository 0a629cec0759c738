/*
 * Holds an event's id, name, date, parking start time and parking end time. from fills them from a
 * JSON object, and the setters allow later changes.
 */
package com.teldaria.national.model;

import java.io.Serializable;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.json.JSONException;
import org.json.JSONObject;

public class EventInfo
    implements Serializable {

    private long id;
    private String name;
    private DateTime date;
    private DateTime parkingStart;
    private DateTime parkingEnd;

    /**
     * Shared immutable Joda formatter; each parsed text must carry a numeric offset after the
     * seconds, and that offset fixes the instant.
     */
    private static final DateTimeFormatter dateTimeFormatter =
            DateTimeFormat.forPattern("yyyy/MM/dd HH:mm:ss Z");

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public DateTime getParkingStart() {
        return parkingStart;
    }

    public void setParkingStart(DateTime parkingStart) {
        this.parkingStart = parkingStart;
    }

    public DateTime getParkingEnd() {
        return parkingEnd;
    }

    public void setParkingEnd(DateTime parkingEnd) {
        this.parkingEnd = parkingEnd;
    }

    public DateTime getDate() {
        return date;
    }

    public void setDate(DateTime date) {
        this.date = date;
    }

    public static EventInfo from(JSONObject jsonObject, DateTimeZone timezone) throws JSONException {
        EventInfo e = new EventInfo();
        e.setId(jsonObject.getLong("id"));
        e.setName(jsonObject.getString("name"));
        // The event date comes from start_at; toDateTime keeps the instant but shows it in the
        // given time zone.
        e.setDate(dateTimeFormatter.parseDateTime(jsonObject.getString("start_at")).toDateTime(timezone));
        // The parking window is read from parking_start_at and parking_stop_at; text that does not
        // match the pattern makes parseDateTime throw IllegalArgumentException.
        e.setParkingStart(dateTimeFormatter.parseDateTime(jsonObject.getString("parking_start_at")).toDateTime(timezone));
        e.setParkingEnd(dateTimeFormatter.parseDateTime(jsonObject.getString("parking_stop_at")).toDateTime(timezone));
        return e;
    }
}
