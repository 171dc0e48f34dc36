package com.google.android.apps.mytracks.util;

import android.content.Context;

import com.google.android.apps.mytracks.R;

import java.util.Locale;

/**
 * Utilities for formatting strings.
 */
public class CommonStringUtils {

  private static final double METERS_PER_KILOMETER = 1000.0;
  private static final double METERS_PER_MILE = 1609.344;

  private CommonStringUtils() {}

  /**
   * Gets the distance in kilometers or miles as {value, unit}.
   *
   * @param distance the distance in meters
   * @param metric true for kilometers, false for miles
   */
  public static String[] getDistanceParts(Context context, double distance, boolean metric) {
    // 2500 m gives "2.50" km or "1.55" mi; the decimal separator follows the default locale.
    double value = distance / (metric ? METERS_PER_KILOMETER : METERS_PER_MILE);
    return new String[] { String.format(Locale.getDefault(), "%.2f", value),
        context.getString(metric ? R.string.unit_kilometer : R.string.unit_mile) };
  }
}
