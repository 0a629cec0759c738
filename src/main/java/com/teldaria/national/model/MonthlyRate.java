/*
 * Holds a monthly rate's id, description, purchase URL and amount, all filled by from using one
 * JSON object.
 */
package com.teldaria.national.model;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class MonthlyRate implements Serializable {

    private int id;
    private String description;
    private String purchaseUrl;
    private String amount;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getPurchaseUrl() {
        return purchaseUrl;
    }

    public void setPurchaseUrl(String purchase_url) {
        this.purchaseUrl = purchase_url;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    /**
     * The id comes from the caller, not from the JSON. The other three values come from
     * rateAmount, rateDescription and purchaseUrl and stay as strings, and a missing key throws
     * JSONException before any rate is returned.
     */
    public static MonthlyRate from(JSONObject rate, int id) throws JSONException {
        MonthlyRate monthlyRate = new MonthlyRate();
        monthlyRate.setId(id);
        monthlyRate.setAmount(rate.getString("rateAmount"));
        monthlyRate.setDescription(rate.getString("rateDescription"));
        monthlyRate.setPurchaseUrl(rate.getString("purchaseUrl"));
        return monthlyRate;
    }

}
