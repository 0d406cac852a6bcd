package com.pelnefen.game.base.util;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

public class LocationUtil {

    /**
     * The last location the system knows, from GPS or else the network; null when there is none or
     * the app may not read it.
     */
    public static Location getLastLocation(Context context, boolean gps) {
        // The catch covers a missing location permission (SecurityException) and a null manager.
        try {
            LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            return manager.getLastKnownLocation(gps ? LocationManager.GPS_PROVIDER : LocationManager.NETWORK_PROVIDER);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The last known location as "longitude,latitude", or "" when there is none.
     */
    public static String getLonLat(Context context) {
        // Only the network provider is asked here, never GPS.
        Location location = getLastLocation(context, false);
        // Longitude comes first, for example "116.4,39.9".
        return location == null ? "" : location.getLongitude() + "," + location.getLatitude();
    }
}
