/*
 * Tests how the watch app talks to a paired phone. WatchHost runs the app's launcher activity and
 * services under Robolectric, and PairedPhone keeps the messages the app sends; tests connect it,
 * make it refuse, or reset it. receive feeds a message to the real WearListenerService the way the
 * phone would. sentPaths, lastConfirmation and logged read back what the app sent, which
 * confirmation it started and what it logged. The tests cover the unit setting, requests from a
 * watch without GPS, and the notification that the phone's messages drive.
 */
package com.google.android.apps.mytracks.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.support.wearable.activity.ConfirmationActivity;
import android.widget.ImageButton;

import com.google.android.apps.mytracks.R;
import com.google.android.apps.mytracks.util.SharedPreferencesUtils;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.PairedPhone;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * The phone link: the unit setting, and requests and messages of a watch without GPS.
 */
@RunWith(RobolectricTestRunner.class)
public class PhoneLinkTest {

  /**
   * A fresh host for each test; its constructor sets GPS present and resets PairedPhone before any
   * test step runs.
   */
  final WatchHost host = new WatchHost();

  /** Delivers a message from the phone as Play services does. */
  void receive(String path, DataMap dataMap) {
    // A new service is built for every message and the host does not track it. The notification
    // checks that follow receive run without settle, so the handling finishes inside
    // onMessageReceived.
    Robolectric.buildService(WearListenerService.class).create().get()
        .onMessageReceived(PairedPhone.message(path, dataMap.toByteArray()));
  }

  /**
   * Elapsed time is in milliseconds and the distance is always 1.50 km; for example, totals(65000)
   * is 65 s and shows as 01:05.
   */
  static DataMap totals(long totalTime) {
    DataMap dataMap = new DataMap();
    dataMap.putLong("totalTime", totalTime);
    dataMap.putString("totalDistanceValue", "1.50");
    dataMap.putString("totalDistanceUnit", "km");
    return dataMap;
  }

  List<String> sentPaths() {
    List<String> paths = new ArrayList<>();
    for (MessageEvent message : PairedPhone.getMessages()) {
      paths.add(message.getPath());
    }
    return paths;
  }

  int lastConfirmation() {
    // getNextStartedActivity consumes the intent, so each call reads the confirmation of one
    // action only.
    return shadowOf(host.app).getNextStartedActivity()
        .getIntExtra(ConfirmationActivity.EXTRA_ANIMATION_TYPE, 0);
  }

  boolean logged(String tag, String message) {
    return ShadowLog.getLogsForTag(tag).stream().anyMatch(item -> item.msg.equals(message));
  }

  @Test
  public void unitIsAskedOfThePhoneAndShownInTheNotification() {
    // With no phone connected, launching and pausing sends nothing and the activity logs that
    // there are no nodes.
    host.launch().pause();
    assertTrue(sentPaths().isEmpty());
    assertTrue(logged("WearMyTracksActivity", "No connected nodes"));

    PairedPhone.connect("phone");
    host.settle();
    Activity screen = host.launch().get();
    assertEquals(List.of("/unit_request"), sentPaths());
    // The unit request carries no payload.
    assertNull(PairedPhone.getMessages().get(0).getData());
    DataMap unit = new DataMap();
    unit.putBoolean("metric", false);
    receive("/unit", unit);
    // The phone's metric=false reply is stored as the imperial setting.
    assertFalse(SharedPreferencesUtils.isMetric(host.app));
    screen.findViewById(R.id.main_image_button).performClick();
    host.settle();
    // Starting a recording now shows miles, so the unit that was received reaches the
    // notification.
    assertEquals("Recording 00:00  0.00 mi", host.notificationText());
  }

  @Test
  public void watchWithoutGpsSendsRequestsToThePhone() throws Exception {
    host.setGps(false);
    PairedPhone.connect("phone");
    ImageButton button = host.launch().get().findViewById(R.id.main_image_button);
    // Without GPS, launching starts no service and sends nothing until the button is tapped.
    assertTrue(host.running.isEmpty());
    assertTrue(sentPaths().isEmpty());
    button.performClick();
    host.settle();
    // A delivered request is confirmed with the success animation.
    assertEquals(ConfirmationActivity.SUCCESS_ANIMATION, lastConfirmation());
    // The phone's replies are fed in between the taps; no reply follows Resume, and the watch
    // still sends one request per tap.
    receive("/start", totals(0));
    host.tap("Pause");
    receive("/pause", totals(0));
    host.tap("Resume");
    host.tap("Stop");
    assertEquals(ConfirmationActivity.SUCCESS_ANIMATION, lastConfirmation());
    assertNull(host.notification());
    assertEquals(List.of("/start_request", "/pause_request", "/resume_request", "/stop_request"),
        sentPaths());

    // A refusing phone makes the start request fail, which shows the failure animation.
    PairedPhone.setRefusing(true);
    button.performClick();
    host.settle();
    assertEquals(ConfirmationActivity.FAILURE_ANIMATION, lastConfirmation());
    // After reset no phone is connected: the control service logs the missing nodes together with
    // the request path, nothing is sent and no confirmation starts.
    PairedPhone.reset();
    button.performClick();
    host.settle();
    assertTrue(logged("WearControlRecordingService", "No connected nodes /start_request"));
    assertTrue(sentPaths().isEmpty());
    assertNull(shadowOf(host.app).getNextStartedActivity());
  }

  @Test
  public void phoneMessagesShowTheNotificationOnAWatchWithoutGps() {
    host.setGps(false);
    receive("/start", totals(65000));
    // The title follows the message path (Recording, Paused, Last track) and the distance comes
    // from the payload's two strings.
    assertEquals("Recording 01:05  1.50 km", host.notificationText());
    receive("/pause", totals(70000));
    assertEquals("Paused 01:10  1.50 km", host.notificationText());
    receive("/update", totals(75000));
    assertEquals("Recording 01:15  1.50 km", host.notificationText());
    receive("/stop", totals(80000));
    assertEquals("Last track 01:20  1.50 km", host.notificationText());
    ((NotificationManager) host.app.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
    // The notifications were cleared just before, so the null check proves that an unknown path
    // posts nothing and is only logged.
    receive("/unknown", totals(0));
    assertNull(host.notification());
    assertTrue(logged("WearListenerService", "Unrecognized path: /unknown"));
  }
}
