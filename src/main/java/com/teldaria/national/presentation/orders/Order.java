/*
 * Holds one order read from an API response: the id and completion time come from the nested
 * "info" object, the location name from "lot", and the top-level hash, which MyOrdersFragment uses
 * to build the voucher link.
 */
package com.teldaria.national.presentation.orders;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.json.JSONException;
import org.json.JSONObject;

public class Order {

    private final long id;
    private final DateTime date;
    private final String location;
    private final String hash;

    public static DateTimeFormatter getFORMATTER() {
        return FORMATTER;
    }

    /**
     * Expects year/month/day, then 24-hour time with seconds, then a zone offset such as +0000.
     */
    private static final DateTimeFormatter FORMATTER = DateTimeFormat.forPattern("yyyy/MM/dd HH:mm:ss Z");


    /**
     * Throws JSONException when any of the keys is missing, and parseDateTime throws
     * IllegalArgumentException when the text does not match FORMATTER.
     */
    Order(final JSONObject jsonObject) throws JSONException {
        final JSONObject info = jsonObject.getJSONObject("info");
        this.id = info.getLong("id");
        this.date = FORMATTER.parseDateTime(info.getString("completed_at"));
        this.location = jsonObject.getJSONObject("lot").getString("location_name");
        this.hash = jsonObject.getString("hash");

    }

    public long getId() {
        return this.id;
    }

    public String getLocation() {
        return this.location;
    }

    public DateTime getDate() {
        return this.date;
    }


    public String getHash() {
        return this.hash;
    }
}
