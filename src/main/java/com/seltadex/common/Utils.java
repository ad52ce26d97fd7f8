/*
 * Gives each installation a stable device id: the first call stores a random UUID under "uuid" in
 * the private "device" preferences, and later calls return that stored value.
 */
package com.seltadex.common;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class Utils {

    // This device's id: a UUID made once and kept in SharedPreferences.
    public static String getDeviceUUID(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("device", Context.MODE_PRIVATE);
        String uuid = preferences.getString("uuid", null);
        if (uuid == null) {
            uuid = UUID.randomUUID().toString();
            preferences.edit().putString("uuid", uuid).apply();
        }
        return uuid;
    }
}
