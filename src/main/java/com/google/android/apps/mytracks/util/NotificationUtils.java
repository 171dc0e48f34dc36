/*
 * Builds and posts the single recording notification under NOTIFICATION_ID, replacing it on each
 * call. While recording, each update also sets a one-shot alarm that starts UpdateTimeService a
 * second later with the total time and distance. Pausing, posting the last-track summary or
 * stopping cancels that alarm. The action buttons start WearControlRecordingService with the
 * pause, resume or stop action.
 */
package com.google.android.apps.mytracks.util;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.text.format.DateUtils;

import com.google.android.apps.mytracks.R;
import com.google.android.apps.mytracks.services.UpdateTimeService;
import com.google.android.apps.mytracks.services.WearControlRecordingService;

/**
 * Utilities for the recording notification.
 */
public class NotificationUtils {

  // The id WearRecordingService passes to startForeground.
  public static final int NOTIFICATION_ID = 1;
  private static final long UPDATE_INTERVAL = DateUtils.SECOND_IN_MILLIS;

  private NotificationUtils() {}

  /**
   * Gets the recording notification, with pause or resume and stop actions.
   */
  public static Notification getUpdateNotification(Context context, long totalTime,
      String totalDistanceValue, String totalDistanceUnit, boolean paused) {
    // The notification is ongoing only while recording, so a paused one can be swiped away.
    Notification.Builder builder = getBuilder(context,
        paused ? R.string.notification_paused : R.string.notification_recording, totalTime,
        totalDistanceValue, totalDistanceUnit).setOngoing(!paused);
    if (paused) {
      addAction(context, builder, android.R.drawable.ic_media_play, R.string.notification_resume,
          WearControlRecordingService.ACTION_RESUME);
    } else {
      addAction(context, builder, android.R.drawable.ic_media_pause, R.string.notification_pause,
          WearControlRecordingService.ACTION_PAUSE);
    }
    // Every state gets a stop action next to pause or resume.
    addAction(context, builder, android.R.drawable.ic_menu_close_clear_cancel,
        R.string.notification_stop, WearControlRecordingService.ACTION_STOP);
    return builder.build();
  }

  public static void updateNotification(Context context, long totalTime,
      String totalDistanceValue, String totalDistanceUnit, boolean paused) {
    // Uses the time being shown as the base total and the current elapsedRealtime as its time.
    updateNotification(context, totalTime, totalDistanceValue, totalDistanceUnit, paused,
        SystemClock.elapsedRealtime(), totalTime);
  }

  /**
   * Shows the recording notification with currentTotalTime. While running, schedules
   * {@link UpdateTimeService} to show the time again, computed from totalTime at updateTime (an
   * elapsedRealtime); while paused, cancels that schedule.
   */
  public static void updateNotification(Context context, long currentTotalTime,
      String totalDistanceValue, String totalDistanceUnit, boolean paused, long updateTime,
      long totalTime) {
    getNotificationManager(context).notify(NOTIFICATION_ID, getUpdateNotification(
        context, currentTotalTime, totalDistanceValue, totalDistanceUnit, paused));
    // A paused total does not advance, so any refresh still scheduled is cancelled.
    if (paused) {
      cancelUpdateTime(context);
      return;
    }
    // Carries the base total, the elapsedRealtime it was taken at and the distance strings, which
    // the next refresh needs to rebuild the notification.
    Intent intent = new Intent(context, UpdateTimeService.class)
        .putExtra(UpdateTimeService.TOTAL_TIME_KEY, totalTime)
        .putExtra(UpdateTimeService.UPDATE_TIME_KEY, updateTime)
        .putExtra(UpdateTimeService.TOTAL_DISTANCE_VALUE_KEY, totalDistanceValue)
        .putExtra(UpdateTimeService.TOTAL_DISTANCE_UNIT_KEY, totalDistanceUnit);
    // ELAPSED_REALTIME ignores wall-clock changes and does not wake the device. The PendingIntent
    // matches on component and request code, not extras, so each call replaces the previous alarm
    // and updates its extras.
    getAlarmManager(context).set(AlarmManager.ELAPSED_REALTIME,
        SystemClock.elapsedRealtime() + UPDATE_INTERVAL,
        PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT));
  }

  /**
   * Shows the summary of the last track.
   */
  public static void showLastTrackNotification(Context context, long totalTime,
      String totalDistanceValue, String totalDistanceUnit) {
    // Stops the scheduled refresh before posting the summary, which has no actions and is not
    // ongoing.
    cancelUpdateTime(context);
    getNotificationManager(context).notify(NOTIFICATION_ID, getBuilder(context,
        R.string.notification_last_track, totalTime, totalDistanceValue, totalDistanceUnit)
        .build());
  }

  public static void stopNotification(Context context) {
    cancelUpdateTime(context);
    getNotificationManager(context).cancel(NOTIFICATION_ID);
  }

  private static Notification.Builder getBuilder(Context context, int titleId, long totalTime,
      String totalDistanceValue, String totalDistanceUnit) {
    // The text is the elapsed time followed by the distance; for example, 3725000 ms gives
    // "1:02:05  3.10 km".
    return new Notification.Builder(context)
        .setSmallIcon(android.R.drawable.ic_menu_mylocation)
        .setContentTitle(context.getString(titleId))
        .setContentText(DateUtils.formatElapsedTime(totalTime / DateUtils.SECOND_IN_MILLIS) + "  "
            + totalDistanceValue + " " + totalDistanceUnit);
  }

  private static void addAction(
      Context context, Notification.Builder builder, int iconId, int titleId, String action) {
    // The actions differ only in their intent action, which keeps their PendingIntents distinct
    // despite sharing request code 0.
    Intent intent = new Intent(context, WearControlRecordingService.class).setAction(action);
    builder.addAction(iconId, context.getString(titleId),
        PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT));
  }

  private static void cancelUpdateTime(Context context) {
    // Builds a PendingIntent equal to the scheduled one, since extras are ignored when matching,
    // so cancel removes that alarm.
    getAlarmManager(context).cancel(PendingIntent.getService(context, 0,
        new Intent(context, UpdateTimeService.class), PendingIntent.FLAG_UPDATE_CURRENT));
  }

  private static NotificationManager getNotificationManager(Context context) {
    return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
  }

  private static AlarmManager getAlarmManager(Context context) {
    return (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
  }
}
