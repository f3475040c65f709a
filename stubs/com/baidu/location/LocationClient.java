// Stand-in for the Baidu location SDK (com.baidu.location): reports the device's last known location
// (android.location.LocationManager, newest fix of all providers; GPS only when the option opens
// it), with city, province and address from the platform's Geocoder when the option asks for an
// address. Without any known location the report carries BDLocation.TypeServerError. Reports are
// delivered on the main thread, right after start() and then every scan span until stop().
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class LocationClient {

    private final Context mContext;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final List<BDLocationListener> mListeners = new ArrayList<BDLocationListener>();
    private LocationClientOption mOption;
    private boolean mStarted;

    private final Runnable mReport = new Runnable() {
        @Override
        public void run() {
            if (!mStarted) {
                return;
            }
            BDLocation location = readLocation();
            for (BDLocationListener listener : new ArrayList<BDLocationListener>(mListeners)) {
                listener.onReceiveLocation(location);
            }
            // A listener may have stopped the client.
            if (mStarted && mOption.scanSpan > 0) {
                mHandler.postDelayed(this, mOption.scanSpan);
            }
        }
    };

    public LocationClient(Context context, LocationClientOption option) {
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        mOption = option != null ? option : new LocationClientOption();
    }

    public void registerLocationListener(BDLocationListener listener) {
        if (listener != null && !mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public void setLocOption(LocationClientOption option) {
        if (option != null) {
            mOption = option;
        }
    }

    public void start() {
        mHandler.removeCallbacks(mReport);
        mStarted = true;
        mHandler.post(mReport);
    }

    public void stop() {
        mStarted = false;
        mHandler.removeCallbacks(mReport);
    }

    private BDLocation readLocation() {
        BDLocation result = new BDLocation();
        Location fix = lastKnownLocation();
        if (fix == null) {
            result.locType = BDLocation.TypeServerError;
            return result;
        }
        result.locType = BDLocation.TYPE_DEVICE_LOCATION;
        result.latitude = fix.getLatitude();
        result.longitude = fix.getLongitude();
        if (mOption.isNeedAddress) {
            Address address = lookUpAddress(fix);
            if (address != null) {
                result.city = address.getLocality();
                result.province = address.getAdminArea();
                result.addrStr = address.getMaxAddressLineIndex() >= 0 ? address.getAddressLine(0) : null;
            }
        }
        return result;
    }

    /**
     * The newest last known fix of the device's providers, or null.
     */
    private Location lastKnownLocation() {
        LocationManager manager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        if (manager == null) {
            return null;
        }
        Location newest = null;
        for (String provider : manager.getAllProviders()) {
            if (!mOption.openGps && LocationManager.GPS_PROVIDER.equals(provider)) {
                continue;
            }
            Location fix;
            try {
                fix = manager.getLastKnownLocation(provider);
            } catch (SecurityException e) {
                // No location permission for this provider.
                continue;
            } catch (IllegalArgumentException e) {
                continue;
            }
            if (fix != null && (newest == null || fix.getTime() > newest.getTime())) {
                newest = fix;
            }
        }
        return newest;
    }

    private Address lookUpAddress(Location fix) {
        if (!Geocoder.isPresent()) {
            return null;
        }
        try {
            List<Address> addresses = new Geocoder(mContext, Locale.getDefault())
                    .getFromLocation(fix.getLatitude(), fix.getLongitude(), 1);
            return addresses == null || addresses.isEmpty() ? null : addresses.get(0);
        } catch (IOException e) {
            // No address service reachable: the report keeps its coordinates only.
            return null;
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
