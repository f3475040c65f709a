package com.renvora.location;

import android.location.LocationManager;

import com.amap.api.location.AMapLocation;

/**
 * The device's location for the tests: a fix as the location SDK reports it to the app's own
 * listener, which keeps it where every screen reads it. (The served AMap SDK finds no location
 * under Robolectric.)
 */
public final class LocationFix {
    private LocationFix() {
    }

    public static void report(double latitude, double longitude, String province, String city, String address) {
        AMapLocation fix = new AMapLocation(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        fix.setProvince(province);
        fix.setCity(city);
        fix.setAddress(address);
        fix.setErrorCode(0);
        new GaodeLocation().mLocationListener.onLocationChanged(fix);
    }
}
