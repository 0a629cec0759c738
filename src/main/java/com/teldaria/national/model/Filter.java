/*
 * Pairs a name with a key string; both are set by the constructor and can be changed through
 * setters.
 */
package com.teldaria.national.model;

public class Filter {
    private String name;
    private String key;

    public Filter(String name, String key) {
        this.name = name;
        this.key = key;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }
}
