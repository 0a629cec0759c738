/*
 * Holds a venue's name; from reads it from the JSON key name and throws JSONException if that key
 * is missing.
 */
package com.teldaria.national.model;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class EventVenue
    implements Serializable {

    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public static EventVenue from(JSONObject jsonObject) throws JSONException {
        EventVenue venue = new EventVenue();
        venue.setName(jsonObject.getString("name"));
        return venue;
    }
}
