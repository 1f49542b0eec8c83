package com.baidu.location;

/**
 * Stand-in for the Baidu location SDK's fix (not served by any registry): the outcome LocationClient
 * reports, built from the platform's last known location. It carries no address (no reverse geocoding
 * here), so getCity() is null.
 */
public class BDLocation {

    /** A fix from the GPS provider. */
    public static final int TypeGpsLocation = 61;
    /** No location could be had under the options given. */
    public static final int TypeCriteriaException = 62;
    /** The network failed. */
    public static final int TypeNetWorkException = 63;
    /** A fix from the network (or another non-GPS) provider. */
    public static final int TypeNetWorkLocation = 161;
    /** The location service had no result. */
    public static final int TypeServerError = 167;

    private final int locType;
    private final double latitude;
    private final double longitude;
    private final String city;

    BDLocation(int locType, double latitude, double longitude, String city) {
        this.locType = locType;
        this.latitude = latitude;
        this.longitude = longitude;
        this.city = city;
    }

    public int getLocType() {
        return locType;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getCity() {
        return city;
    }
}
