/*
 * Groups an event's info, venue and product, each parsed from its own nested JSON object by the
 * static from method.
 */
package com.teldaria.national.model;

import java.io.Serializable;

import org.joda.time.DateTimeZone;
import org.json.JSONException;
import org.json.JSONObject;

public class Event implements Serializable {
    private EventInfo eventInfo;
    private EventVenue eventVenue;
    private EventProduct eventProduct;

    public EventInfo getEventInfo() {
        return eventInfo;
    }

    public void setEventInfo(EventInfo eventInfo) {
        this.eventInfo = eventInfo;
    }

    public EventVenue getEventVenue() {
        return eventVenue;
    }

    public void setEventVenue(EventVenue eventVenue) {
        this.eventVenue = eventVenue;
    }

    public EventProduct getEventProduct() {
        return eventProduct;
    }

    public void setEventProduct(EventProduct eventProduct) {
        this.eventProduct = eventProduct;
    }


    /**
     * Reads the nested objects cape_events, cape_venues and cape_products; if any one is missing,
     * JSONException is thrown and no Event is returned. Only the event info uses the time zone,
     * for its date and parking times.
     */
    public static Event from(JSONObject jsonObject, DateTimeZone timezone) throws JSONException {
        Event e = new Event();
        e.setEventInfo(EventInfo.from(jsonObject.getJSONObject("cape_events"), timezone));
        e.setEventVenue(EventVenue.from(jsonObject.getJSONObject("cape_venues")));
        e.setEventProduct(EventProduct.from(jsonObject.getJSONObject("cape_products")));
        return e;
    }

}
