/*
 * Writes the two preferences behind the deprecation dialog to the default shared preferences: a
 * flag to stop showing it, and the time it was last shown.
 */
package com.google.android.apps.mytracks.util;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * Utilities for the deprecation dialog's preferences.
 */
public class EulaUtils {

  private static final String HIDE_DEPRECATION_DIALOG_KEY = "hide_deprecation_dialog";
  private static final String LAST_DEPRECATION_DIALOG_TIME_KEY = "last_deprecation_dialog_time";

  private EulaUtils() {}

  public static void hideDeprecationDialog(Context context) {
    // commit writes synchronously, so a later read sees the value at once.
    PreferenceManager.getDefaultSharedPreferences(context).edit()
        .putBoolean(HIDE_DEPRECATION_DIALOG_KEY, true).commit();
  }

  public static void setLastDeprecationDialogTime(Context context, long time) {
    PreferenceManager.getDefaultSharedPreferences(context).edit()
        .putLong(LAST_DEPRECATION_DIALOG_TIME_KEY, time).commit();
  }
}
