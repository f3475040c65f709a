package com.renvora.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * The id of this installation: a random UUID made on first use and kept in the app's
 * preferences, so it stays the same until the app's data is cleared.
 */
public class DeviceIdHelp {

    private static final String PREFS = "device";
    private static final String KEY = "device_uuid";

    public static DeviceIdHelp newInstance() {
        return new DeviceIdHelp();
    }

    public synchronized String getDeviceId() {
        SharedPreferences sp = AppUtils.getContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String id = sp.getString(KEY, null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            sp.edit().putString(KEY, id).apply();
        }
        return id;
    }
}
