/*
 * Tests recording on a watch with GPS through WatchHost. Tapping the main button starts
 * WearRecordingService. GPS fixes pass the recording rules into the app's database. Notification
 * actions pause, resume and stop the recording, and stop sends the track to the phone as a data
 * item. startRecording keeps the service and the track's start time for later steps. latitudes
 * lists the stored points in order, lastWaypoint reads the newest waypoint row straight from the
 * SQLite file, and the final test runs WearExporter by itself.
 */
package com.google.android.apps.mytracks.services;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.location.LocationManager;
import android.support.wearable.activity.ConfirmationActivity;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.android.apps.mytracks.R;
import com.google.android.apps.mytracks.WearExporter;
import com.google.android.apps.mytracks.content.MyTracksProviderUtils;
import com.google.android.apps.mytracks.content.MyTracksProviderUtils.LocationIterator;
import com.google.android.apps.mytracks.content.Track;
import com.google.android.apps.mytracks.content.Waypoint.WaypointType;
import com.google.android.apps.mytracks.content.WaypointCreationRequest;
import com.google.android.apps.mytracks.util.SharedPreferencesUtils;
import com.google.android.apps.mytracks.wear.Wear;
import com.google.android.gms.wearable.PairedPhone;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowSystemClock;

/**
 * Recording on a watch with GPS, from the main screen to the phone.
 */
@RunWith(RobolectricTestRunner.class)
public class RecordingTest {

  final WatchHost host = new WatchHost();
  final MyTracksProviderUtils utils = MyTracksProviderUtils.Factory.get(host.app);
  /**
   * Set by startRecording and left null until it runs.
   */
  WearRecordingService service;
  /**
   * Fix times in fixesAreStoredByTheRecordingRules are offsets from this value, so those fixes
   * count as later than the track start.
   */
  long start;

  /** Opens the main screen and taps start. */
  void startRecording() {
    host.launch().get().findViewById(R.id.main_image_button).performClick();
    host.settle();
    service = host.recordingService();
    start = utils.getTrack(service.getRecordingTrackId()).getTripStatistics().getStartTime();
  }

  /**
   * Every fix has longitude 10 and 10 m accuracy; tests vary the latitude and time, and some then
   * remove or change other fields.
   */
  static Location fix(double latitude, long time) {
    Location location = new Location(LocationManager.GPS_PROVIDER);
    location.setLatitude(latitude);
    location.setLongitude(10);
    location.setAccuracy(10);
    location.setTime(time);
    return location;
  }

  List<Double> latitudes(long trackId) {
    List<Double> latitudes = new ArrayList<>();
    // Walks all of the track's rows in stored order, including the separator rows at latitude 100
    // and 200 that the tests expect. The iterator is closed before returning.
    LocationIterator iterator = utils.getTrackPointLocationIterator(
        trackId, -1L, false, MyTracksProviderUtils.DEFAULT_LOCATION_FACTORY);
    while (iterator.hasNext()) {
      latitudes.add(iterator.next().getLatitude());
    }
    iterator.close();
    return latitudes;
  }

  /** The last stored waypoint's columns. */
  ContentValues lastWaypoint() {
    // Reads the file read-only with the newest _id first; callers rely on at least one waypoint
    // row existing.
    try (SQLiteDatabase db = SQLiteDatabase.openDatabase(
            host.app.getDatabasePath("mytracks.db").getPath(), null, SQLiteDatabase.OPEN_READONLY);
        Cursor cursor = db.rawQuery("SELECT * FROM waypoints ORDER BY _id DESC", null)) {
      ContentValues values = new ContentValues();
      cursor.moveToFirst();
      DatabaseUtils.cursorRowToContentValues(cursor, values);
      return values;
    }
  }

  AlarmManager alarmManager() {
    return (AlarmManager) host.app.getSystemService(Context.ALARM_SERVICE);
  }

  @Test
  public void mainScreenTogglesGpsAndStartsAndStops() {
    ActivityController<? extends Activity> screen = host.launch();
    // Launching alone creates the recording service, which is not yet recording, and a wake lock
    // is held.
    assertFalse(host.recordingService().isRecording());
    assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
    // Pausing the screen when nothing is recording stops the service, and the host then drops it.
    screen.pause();
    host.settle();
    assertNull(host.recordingService());

    screen.get().findViewById(R.id.main_image_button).performClick();
    host.settle();
    assertTrue(host.recordingService().isRecording());

    Activity running = host.launch().get();
    ImageButton button = running.findViewById(R.id.main_image_button);
    // A relaunch during recording shows the stop drawable, description and text.
    assertEquals(R.drawable.stop_button, shadowOf(button.getDrawable()).getCreatedFromResId());
    assertEquals(running.getString(R.string.image_button_stop), button.getContentDescription());
    assertEquals(running.getString(R.string.main_textview_stop),
        ((TextView) running.findViewById(R.id.main_text)).getText().toString());
    button.performClick();
    host.settle();
    // Tapping stop ends the recording, and the service stops itself.
    assertNull(host.recordingService());
  }

  @Test
  public void startStoresTrackAndRecordsInForeground() {
    startRecording();
    Intent confirmation = shadowOf(host.app).getNextStartedActivity();
    assertEquals(ConfirmationActivity.class.getName(), confirmation.getComponent().getClassName());
    assertEquals(ConfirmationActivity.SUCCESS_ANIMATION,
        confirmation.getIntExtra(ConfirmationActivity.EXTRA_ANIMATION_TYPE, 0));
    assertEquals(1, utils.getAllTracks().size());
    // Starting stores exactly one track and a waypoint that points to it.
    assertEquals(service.getRecordingTrackId(), (long) lastWaypoint().getAsLong("track_id"));
    LocationManager locationManager =
        (LocationManager) host.app.getSystemService(Context.LOCATION_SERVICE);
    // Exactly one GPS listener is registered.
    assertEquals(1,
        shadowOf(locationManager).getLocationUpdateListeners(LocationManager.GPS_PROVIDER).size());
    assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
    // The service runs in the foreground with id 1, the id that host.notification reads.
    assertEquals(1, shadowOf(service).getLastForegroundNotificationId());
    assertEquals("Recording 00:00  0.00 km", host.notificationText());
  }

  @Test
  public void fixesAreStoredByTheRecordingRules() {
    SharedPreferencesUtils.setMetric(host.app, false);
    startRecording();
    Location noAccuracy = fix(10, start + 1);
    noAccuracy.removeAccuracy();
    Location poorAccuracy = fix(10, start + 1);
    poorAccuracy.setAccuracy(50);
    Location network = fix(10, start + 1);
    network.setProvider(LocationManager.NETWORK_PROVIDER);
    // None of these four is stored: one has no accuracy, one has 50 m accuracy, one comes from the
    // network provider, and one has latitude 91 and time 1.
    for (Location location : new Location[] {noAccuracy, poorAccuracy, network, fix(91, 1)}) {
      service.onLocationChangedAsync(location);
    }
    long trackId = service.getRecordingTrackId();
    assertTrue(latitudes(trackId).isEmpty());

    Location slow = fix(10.00281, start + 5000);
    slow.setSpeed(0.1f);
    Location stillSlow = fix(10.00282, start + 6000);
    stillSlow.setSpeed(0.1f);
    Location moving = fix(10.00284, start + 7000);
    moving.setSpeed(1);
    // At about 111 km per degree of latitude, 0.00002 degrees is 2.2 m, 0.0001 degrees is 11.1 m,
    // and the step from 10.0001 to 10.0028 is 300 m.
    Location[] fixes = {fix(10, start + 1000), fix(10.00002, start + 2000),
        fix(10.0001, start + 3000), fix(10.0028, start + 4000), slow, stillSlow, moving};
    for (Location location : fixes) {
      service.onLocationChangedAsync(location);
    }
    // First fix stored at once, the 2 m move waits, the 11 m move stores both, the 300 m jump
    // stores a separator, a slow fix goes idle, the next slow one is skipped, moving leaves idle.
    assertEquals(List.of(10.0, 10.00002, 10.0001, 100.0, 10.0028, 10.00281, 10.00282, 10.00284),
        latitudes(trackId));
    Track track = utils.getTrack(trackId);
    // The eight rows include the 100.0 separator, while the track reports seven points.
    assertEquals(7, track.getNumberOfPoints());
    assertEquals(start, utils.getTrackPoint(track.getStartId()).getTime());
    assertEquals(utils.getLastTrackPointId(trackId), track.getStopId());
    // Only the 11.1 m from 10 to 10.0001 counts. The 300 m jump and the idle moves add less than
    // the 0.1 m tolerance, and 11.1 m is 0.0069 mi, which shows as 0.01.
    assertEquals(11.1, track.getTripStatistics().getTotalDistance(), 0.1);
    assertTrue(host.notificationText().endsWith(" 0.01 mi"));
  }

  @Test
  public void pauseAndResumeFromTheNotification() throws Exception {
    startRecording();
    host.fix(fix(10, 0));
    host.tap("Pause");
    assertTrue(service.isPaused());
    assertTrue(host.notificationText().startsWith("Paused "));
    // While paused no alarm is scheduled; recording keeps one, as
    // updateTimeServiceRefreshesTheElapsedTime shows.
    assertTrue(shadowOf(alarmManager()).getScheduledAlarms().isEmpty());
    // The 300 ms spent paused must be left out of the total time, so the total is at most the wall
    // time since start minus 300.
    Thread.sleep(300);
    host.tap("Resume");
    host.fix(fix(10.0001, 0));
    long trackId = service.getRecordingTrackId();
    // Pause and resume leave the 100.0 and 200.0 rows between the fixes at latitude 10 and
    // 10.0001.
    assertEquals(List.of(10.0, 10.0, 100.0, 200.0, 10.0001), latitudes(trackId));
    long totalTime = utils.getTrack(trackId).getTripStatistics().getTotalTime();
    assertTrue(totalTime <= System.currentTimeMillis() - start - 300);
  }

  @Test
  public void stopSendsTheTrackToThePhone() throws Exception {
    PairedPhone.connect("phone");
    startRecording();
    host.fix(fix(10, 0));
    Thread.sleep(2);
    host.fix(fix(10.0001, 0));
    host.tap("Stop");
    assertNull(host.recordingService());
    assertTrue(host.notificationText().startsWith("Last track "));
    assertTrue(shadowOf(alarmManager()).getScheduledAlarms().isEmpty());
    // A delivered track is deleted from the watch and sent as one data item under a /track/ path,
    // with the track asset as a parsed Wear.Track.
    assertTrue(utils.getAllTracks().isEmpty());
    assertEquals(1, PairedPhone.getDataItems().size());
    assertTrue(PairedPhone.getDataItems().get(0).getPath().startsWith("/track/"));
    Wear.Track track = Wear.Track.parseFrom(
        PairedPhone.getDataItems().get(0).getDataMap().getAsset("track").getData());
    assertEquals(start, track.getStartTime());
    assertEquals(1, track.getSegmentCount());
    Wear.Segment segment = track.getSegment(0);
    // The single segment holds three locations: the first is timed at the track start, and the
    // last, at 10.0001, is timed at the track end.
    assertEquals(3, segment.getLocationCount());
    assertEquals(start, segment.getLocation(0).getTime());
    assertEquals(10.0001, segment.getLocation(2).getLatitude(), 0);
    assertEquals(track.getEndTime(), segment.getLocation(2).getTime());
  }

  @Test
  public void aTrackThePhoneRefusesStaysUntilTheNextStop() throws Exception {
    PairedPhone.connect("phone");
    PairedPhone.setRefusing(true);
    startRecording();
    host.tap("Stop");
    // A refused track stays stored. The next successful stop sends it together with the new one,
    // which leaves no tracks on the watch and two data items.
    assertEquals(1, utils.getAllTracks().size());
    PairedPhone.setRefusing(false);
    startRecording();
    host.tap("Stop");
    assertTrue(utils.getAllTracks().isEmpty());
    assertEquals(2, PairedPhone.getDataItems().size());
  }

  @Test
  public void updateTimeServiceRefreshesTheElapsedTime() {
    startRecording();
    ShadowSystemClock.advanceBy(Duration.ofSeconds(65));
    // Moving the clock on 65 s and firing the pending alarm updates the elapsed time to 01:05 and
    // schedules exactly one alarm again.
    shadowOf(alarmManager()).fireAlarm(shadowOf(alarmManager()).peekNextScheduledAlarm());
    host.settle();
    assertEquals("Recording 01:05  0.00 km", host.notificationText());
    assertEquals(1, shadowOf(alarmManager()).getScheduledAlarms().size());
  }

  @Test
  public void insertWaypointNeedsARecordingSegmentWithAFix() throws Exception {
    startRecording();
    WaypointCreationRequest marker =
        new WaypointCreationRequest(WaypointType.WAYPOINT, false, "name", "category", "text");
    // With no fix yet the service returns -1.
    assertEquals(-1L, service.insertWaypoint(marker));
    host.fix(fix(10, 0));
    Thread.sleep(2);
    host.fix(fix(10.0001, 0));
    assertTrue(service.insertWaypoint(marker) > 0);
    ContentValues waypoint = lastWaypoint();
    // The request's arguments map to columns: the second goes to category and the third to
    // description.
    assertArrayEquals(new String[] {"name", "text", "category"}, new String[] {
        waypoint.getAsString("name"), waypoint.getAsString("description"),
        waypoint.getAsString("category")});
    service.insertWaypoint(
        new WaypointCreationRequest(WaypointType.STATISTICS, false, null, null, null));
    // The statistics waypoint stores the trip total, which is the 11.1 m move from 10 to 10.0001.
    assertEquals(11.1, lastWaypoint().getAsDouble("total_distance"), 0.1);
    host.tap("Pause");
    // While paused, insertion fails again with -1.
    assertEquals(-1L, service.insertWaypoint(marker));
  }

  @Test
  public void exporterKeepsRunsOfTwoOrMoreValidPoints() {
    // insertTrack returns a URI whose last path segment is the new id.
    long trackId = Long.parseLong(utils.insertTrack(new Track()).getLastPathSegment());
    // The points at 100 and 200 split the others into the runs 1,2 then 3 then 4,5,6. The lone 3
    // is dropped, which leaves segments of two and three points.
    for (double latitude : new double[] {1, 2, 100, 3, 200, 4, 5, 6}) {
      utils.insertTrackPoint(fix(latitude, 0), trackId);
    }
    Wear.Track track = new WearExporter(utils).exportTrack(trackId);
    assertEquals(2, track.getSegmentCount());
    assertEquals(2, track.getSegment(0).getLocationCount());
    assertEquals(3, track.getSegment(1).getLocationCount());
    // An id with no track exports as null.
    assertNull(new WearExporter(utils).exportTrack(trackId + 1));
  }
}
