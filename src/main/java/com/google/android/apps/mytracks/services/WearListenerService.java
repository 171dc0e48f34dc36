/*
 * Reacts to messages from the connected device in one of two ways, fixed by whether this device
 * has GPS. With GPS, it records the unit preference sent to it. Without GPS, it mirrors the other
 * device's recording in a notification, using the time and distance carried in each message and
 * choosing the notification kind from the message path.
 */
package com.google.android.apps.mytracks.services;

import android.util.Log;

import com.google.android.apps.mytracks.util.LocationManagerUtils;
import com.google.android.apps.mytracks.util.NotificationUtils;
import com.google.android.apps.mytracks.util.SharedPreferencesUtils;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.WearableListenerService;

/**
 * Listens to messages sent from the connected device.
 */
public class WearListenerService extends WearableListenerService {

  private static final String TAG = WearListenerService.class.getSimpleName();
  private boolean hasGps;

  @Override
  public void onCreate() {
    super.onCreate();
    // Checked once per service instance, so each later message takes the same branch.
    hasGps = LocationManagerUtils.hasGps(this);
  }
  
  @Override
  public void onMessageReceived(MessageEvent messageEvent) {
    if (hasGps) {
      // With GPS, any path other than the unit message is dropped without a log entry.
      if ("/unit".equals(messageEvent.getPath())) {
        DataMap dataMap = DataMap.fromByteArray(messageEvent.getData());
        boolean isMetric = dataMap.getBoolean("metric");
        SharedPreferencesUtils.setMetric(this, isMetric);
      }
    } else {
      // The payload is decoded before the path is checked, so every message on this branch needs
      // data in DataMap form.
      DataMap dataMap = DataMap.fromByteArray(messageEvent.getData());
      String totalDistanceValue = dataMap.getString("totalDistanceValue");
      String totalDistanceUnit = dataMap.getString("totalDistanceUnit");
      long totalTime = dataMap.getLong("totalTime");

      String path = messageEvent.getPath();
      if ("/start".equals(path)) {
        NotificationUtils.updateNotification(this, totalTime, totalDistanceValue, totalDistanceUnit, false);
      } else if ("/resume".equals(path)) {
        NotificationUtils.updateNotification(this, totalTime, totalDistanceValue, totalDistanceUnit, false);
      } else if ("/update".equals(path)) {
        NotificationUtils.updateNotification(this, totalTime, totalDistanceValue, totalDistanceUnit, false);
      } else if ("/stop".equals(path)) {
        NotificationUtils.showLastTrackNotification(this, totalTime, totalDistanceValue, totalDistanceUnit);
      } else if ("/pause".equals(path)) {
        // Same call as start, resume and update, but with the paused flag set to true.
        NotificationUtils.updateNotification(this, totalTime, totalDistanceValue, totalDistanceUnit, true);
      } else {
        Log.d(TAG, "Unrecognized path: " + path);
      }
    }
  }
}
