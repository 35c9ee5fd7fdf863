/*
 * Stand-in for the AMap location SDK (com.amap.api.location): one fix. Error code 0 means a
 * valid position; otherwise latitude/longitude are 0.
 */
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {

    public static final int LOCATION_SUCCESS = 0;
    /** No position could be had (no provider has a fix). */
    public static final int ERROR_CODE_FAILURE_LOCATION = 12;
    /** The app holds no location permission. */
    public static final int ERROR_CODE_FAILURE_LOCATION_PERMISSION = 13;

    private int errorCode = LOCATION_SUCCESS;
    private String address = "";

    public AMapLocation(String provider) {
        super(provider);
    }

    public AMapLocation(Location location) {
        super(location);
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address == null ? "" : address;
    }
}
