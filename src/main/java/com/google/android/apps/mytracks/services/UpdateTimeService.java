/*
 * Works out the running total time of a recording and refreshes the notification with it, using
 * the total time, distance value, distance unit and update time carried as intent extras. The
 * total grows by the time elapsed since the update time.
 */
package com.google.android.apps.mytracks.services;

import android.app.IntentService;
import android.content.Intent;
import android.os.SystemClock;

import com.google.android.apps.mytracks.util.NotificationUtils;

/**
 * Background service to update time.
 */
public class UpdateTimeService extends IntentService {

  public static String TOTAL_TIME_KEY = "total_time";
  public static String TOTAL_DISTANCE_VALUE_KEY = "total_distance_value";
  public static String TOTAL_DISTANCE_UNIT_KEY = "total_distance_unit";
  public static String UPDATE_TIME_KEY = "update_time";

  private static String TAG = UpdateTimeService.class.getSimpleName();

  public UpdateTimeService() {
    super(TAG);
  }

  /*
  * (non-Javadoc)
  * @see android.app.IntentService#onHandleIntent(android.content.Intent)
  */
  @Override
  protected void onHandleIntent(Intent intent) {
    long totalTime = intent.getLongExtra(UpdateTimeService.TOTAL_TIME_KEY, -1);
    String totalDistanceValue = intent.getStringExtra(TOTAL_DISTANCE_VALUE_KEY);
    String totalDistanceUnit = intent.getStringExtra(TOTAL_DISTANCE_UNIT_KEY);
    long updateTime = intent.getLongExtra(UpdateTimeService.UPDATE_TIME_KEY, -1);
    // A value of -1 means that extra was absent, so the notification is left as is unless both
    // times were supplied.
    if (totalTime != -1 && updateTime != -1) {
      // The update time must be on the SystemClock.elapsedRealtime() clock for this subtraction to
      // hold. For example, an update time of 10000, a total of 60000 and a current clock of 15000
      // give 15000 - 10000 + 60000 = 65000.
      long currentTotalTime = SystemClock.elapsedRealtime() - updateTime + totalTime;
      NotificationUtils.updateNotification(this, currentTotalTime, totalDistanceValue, totalDistanceUnit,
          false, updateTime, totalTime);
    }
  }
}
