package com.google.android.apps.mytracks.util;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Utilities for the location manager.
 */
public class LocationManagerUtils {

  private LocationManagerUtils() {}

  /**
   * Returns true if the device has a GPS.
   */
  public static boolean hasGps(Context context) {
    // Checks the hardware feature only, not whether GPS is turned on.
    return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_LOCATION_GPS);
  }
}
