/*
 * Builds up to three DailyRate objects from the "Cape" object of a JSON response, passing each the
 * parking lot's time zone.
 */
package com.teldaria.national.common;

import com.teldaria.national.model.DailyRate;
import com.teldaria.national.model.ParkingLot;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parser helper
 */
public class ParserHelper {

    public static List<DailyRate> getDailyRates(Object object, ParkingLot parkingLot) throws JSONException {
        List<DailyRate> dailyRates = new ArrayList<>();
        // The argument must be a JSONObject holding a "Cape" object, or a ClassCastException or
        // JSONException is thrown.
        JSONObject jsonObject = ((JSONObject) object).getJSONObject("Cape");
        // Keys are read in order and reading stops at the first missing one: with "0" and "2" but
        // no "1", only one rate is returned; an absent "0" gives an empty list.
        if (jsonObject.has("0")) {
            DailyRate dailyRate = new DailyRate(jsonObject.getJSONObject("0"), parkingLot.getDateTimeZone());
            dailyRates.add(dailyRate);
            if (jsonObject.has("1")) {
                dailyRate = new DailyRate(jsonObject.getJSONObject("1"), parkingLot.getDateTimeZone());
                dailyRates.add(dailyRate);
                if (jsonObject.has("2")) {
                    dailyRate = new DailyRate(jsonObject.getJSONObject("2"), parkingLot.getDateTimeZone());
                    dailyRates.add(dailyRate);
                }
            }
        }
        return dailyRates;
    }


}
