/*
 * Mutable latitude and longitude pair stored as boxed Doubles, so both read as null until they are
 * set.
 */
package com.solvitix.upun.util;

/**
 * 经纬度
 */
public class Latlng {
    private Double lat;
    private Double lng;

    public Double getLat() {
        return lat;
    }

    public void setLat(Double lat) {
        this.lat = lat;
    }

    public Double getLng() {
        return lng;
    }

    public void setLng(Double lng) {
        this.lng = lng;
    }
}
