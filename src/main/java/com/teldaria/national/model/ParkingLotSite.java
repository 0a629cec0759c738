/*
 * Holds one offer attached to a parking lot, built from a JSON object and Serializable so it can
 * travel together with ParkingLot. The constructor reads a fixed set of offer fields and then up
 * to five numbered title and value pairs into an insertion-ordered price map. The first missing or
 * mistyped key stops parsing, and the error is printed rather than thrown, so later fields and
 * price slots stay empty.
 */
package com.teldaria.national.model;

import java.io.Serializable;
import java.util.LinkedHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ParkingLotSite implements Serializable {

    private String id;
    private String offerSetType;
    private String description;
    private String expirationDate;
    /**
     * Kept as the raw integer from "is_published", not turned into a boolean.
     */
    private int isPublished;
    private String code;
    private String barcodeCode;
    private String barcodeExtra;
    private LinkedHashMap<String, String> prices;

    public ParkingLotSite(JSONObject object) {
        // The map is created before parsing starts, so getPrices returns an empty map rather than
        // null even when the first key is missing.
        prices = new LinkedHashMap<>();
        try {
            this.setId(object.getString("id"));
            this.setOffer_set_type(object.getString("offer_set_type"));
            this.setDescription(object.getString("description"));
            this.setExpiration_date(object.getString("expiration_date"));
            this.setIs_published(object.getInt("is_published"));
            this.setCode(object.getString("code"));
            this.setBarcode_code(object.getString("barcode_code"));
            this.setBarcode_extra(object.getString("barcode_extra"));
            // A slot whose title is the empty string is skipped, and its value key is not read. A
            // later slot with the same title replaces the earlier value but keeps the earlier
            // position: if title1 and title3 are both "Daily", the map holds one entry with value3
            // in first place. A missing title key throws and drops all later slots.
            if (!object.getString("price_title1").equals(""))
                prices.put(object.getString("price_title1"), object.getString("price_value1"));
            if (!object.getString("price_title2").equals(""))
                prices.put(object.getString("price_title2"), object.getString("price_value2"));
            if (!object.getString("price_title3").equals(""))
                prices.put(object.getString("price_title3"), object.getString("price_value3"));
            if (!object.getString("price_title4").equals(""))
                prices.put(object.getString("price_title4"), object.getString("price_value4"));
            if (!object.getString("price_title5").equals(""))
                prices.put(object.getString("price_title5"), object.getString("price_value5"));

        } catch (JSONException e) {
            // The exception is swallowed, so the constructor always returns an object, possibly
            // with only some fields and prices filled.
            e.printStackTrace();
        }

    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getOffer_set_type() {
        return offerSetType;
    }

    public void setOffer_set_type(String offer_set_type) {
        this.offerSetType = offer_set_type;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getExpiration_date() {
        return expirationDate;
    }

    public void setExpiration_date(String expiration_date) {
        this.expirationDate = expiration_date;
    }

    public int getIs_published() {
        return isPublished;
    }

    public void setIs_published(int is_published) {
        this.isPublished = is_published;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getBarcode_code() {
        return barcodeCode;
    }

    public void setBarcode_code(String barcode_code) {
        this.barcodeCode = barcode_code;
    }

    public String getBarcode_extra() {
        return barcodeExtra;
    }

    public void setBarcode_extra(String barcode_extra) {
        this.barcodeExtra = barcode_extra;
    }

    public LinkedHashMap<String, String> getPrices() {
        return prices;
    }

    public void setPrices(LinkedHashMap<String, String> prices) {
        this.prices = prices;
    }
}
