package com.google.android.apps.mytracks.util;

import android.location.Location;
import android.location.LocationManager;

/**
 * Utilities for locations.
 */
public class LocationUtils {

  private LocationUtils() {}

  /**
   * Returns true if the location is not null and its latitude and longitude are in range. Markers
   * such as the pause (latitude 100) and resume (latitude 200) points are not valid.
   */
  public static boolean isValidLocation(Location location) {
    // Bounds are inclusive, so latitude 90 and longitude -180 count as valid.
    return location != null && Math.abs(location.getLatitude()) <= 90
        && Math.abs(location.getLongitude()) <= 180;
  }

  /**
   * Returns true if the location comes from the GPS provider.
   */
  public static boolean isGps(Location location) {
    // equals is called on the constant, so a null provider gives false; location itself must not
    // be null.
    return LocationManager.GPS_PROVIDER.equals(location.getProvider());
  }

  /**
   * Returns true if the location has a speed that is a real, non-negative number.
   */
  public static boolean isSpeedValid(Location location) {
    // A speed reported without hasSpeed is never counted.
    return location.hasSpeed() && location.getSpeed() >= 0;
  }
}
