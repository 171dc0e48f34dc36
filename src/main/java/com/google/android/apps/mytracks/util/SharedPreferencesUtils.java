package com.google.android.apps.mytracks.util;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * Utilities for shared preferences.
 */
public class SharedPreferencesUtils {

  private static final String METRIC_KEY = "metric";

  private SharedPreferencesUtils() {}

  /**
   * Returns true if distances are shown in metric units, the default.
   */
  public static boolean isMetric(Context context) {
    // Metric when the key was never set.
    return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(METRIC_KEY, true);
  }

  public static void setMetric(Context context, boolean isMetric) {
    // commit returns only after the value is written.
    PreferenceManager.getDefaultSharedPreferences(context).edit()
        .putBoolean(METRIC_KEY, isMetric).commit();
  }
}
