package com.google.android.apps.mytracks.util;

import android.content.Context;
import android.os.PowerManager;
import android.os.PowerManager.WakeLock;

/**
 * Utilities for the system.
 */
public class SystemUtils {

  private static final String TAG = SystemUtils.class.getSimpleName();

  private SystemUtils() {}

  /**
   * Acquires a partial wake lock. Reuses the given wake lock when there is one.
   *
   * @return the held wake lock
   */
  public static WakeLock acquireWakeLock(Context context, WakeLock wakeLock) {
    // A new partial lock is created only when none is passed in.
    if (wakeLock == null) {
      PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
      wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, TAG);
    }
    // Acquires only when not held, so repeated calls hold the lock once and a single release frees
    // it.
    if (!wakeLock.isHeld()) {
      wakeLock.acquire();
    }
    return wakeLock;
  }
}
