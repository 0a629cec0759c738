/*
 * Holds a product's id and price, both read from JSON by from.
 */
package com.teldaria.national.model;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class EventProduct
    implements Serializable {

    private String price;
    private long id;

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    /**
     * Requires the id and price keys; the price is kept as text, so no number parsing happens
     * here.
     */
    public static EventProduct from(JSONObject jsonObject) throws JSONException {
        EventProduct eventProduct = new EventProduct();
        eventProduct.setId(jsonObject.getLong("id"));
        eventProduct.setPrice(jsonObject.getString("price"));
        return eventProduct;
    }

}
