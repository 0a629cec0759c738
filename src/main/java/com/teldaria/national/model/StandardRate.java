package com.teldaria.national.model;

import java.io.Serializable;

/**
 * Standard Rate model, part of the {@link ParkingLot} entity
 */
public class StandardRate implements Serializable {

    private String title;
    /**
     * Held as text and never parsed, so it is shown exactly as supplied.
     */
    private String price;

    /**
     * @return The rate title
     */
    public String getTitle() {
        return title;
    }

    /**
     * Define the rate title
     *
     * @param title The title
     */
    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * @return The rate price
     */
    public String getPrice() {
        return price;
    }

    /**
     * Defines the rate price
     *
     * @param price The price
     */
    public void setPrice(String price) {
        this.price = price;
    }
}
