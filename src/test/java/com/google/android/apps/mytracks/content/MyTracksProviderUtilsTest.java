/*
 * Runs the storage against Robolectric's application. One test writes a track's fields and reads
 * them back. The other inserts points, including a pause marker, and checks single reads,
 * last-point queries, iteration from a start id, and deleting the track along with its points.
 */
package com.google.android.apps.mytracks.content;

import static org.junit.Assert.*;

import android.location.Location;
import com.google.android.apps.mytracks.stats.TripStatistics;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MyTracksProviderUtilsTest {
  /**
   * Obtained through the factory, so this is the cached instance for the test application.
   */
  private final MyTracksProviderUtils utils =
      MyTracksProviderUtils.Factory.get(RuntimeEnvironment.getApplication());

  /**
   * Sets only latitude, longitude and time, leaving altitude, accuracy, bearing and speed absent.
   */
  private static Location loc(double lat, double lon, long time) {
    Location l = new Location("gps");
    l.setLatitude(lat);
    l.setLongitude(lon);
    l.setTime(time);
    return l;
  }

  private long insert(Location l, long trackId) {
    // The new row id is the last segment of the returned URI.
    return Long.parseLong(utils.insertTrackPoint(l, trackId).getLastPathSegment());
  }

  private List<Long> times(long trackId, long startId) {
    List<Long> times = new ArrayList<>();
    // Iterates ascending from startId, or over every point when startId is negative; the iterator
    // is closed after it is drained.
    MyTracksProviderUtils.LocationIterator it = utils.getTrackPointLocationIterator(
        trackId, startId, false, MyTracksProviderUtils.DEFAULT_LOCATION_FACTORY);
    it.forEachRemaining(l -> times.add(l.getTime()));
    it.close();
    return times;
  }

  @Test
  public void tracks() {
    long id = Long.parseLong(utils.insertTrack(new Track()).getLastPathSegment());
    Track track = utils.getTrack(id);
    assertEquals(id, track.getId());
    // The next id has no row yet, so getTrack returns null.
    assertNull(utils.getTrack(id + 1));
    assertEquals(-1, utils.getLastTrackPointId(id));

    track.setStartId(3);
    track.setStopId(7);
    track.setNumberOfPoints(5);
    TripStatistics stats = track.getTripStatistics();
    stats.setStartTime(1000);
    stats.setStopTime(9000);
    stats.setTotalTime(6000);
    stats.setTotalDistance(42.5);
    utils.updateTrack(track);
    Track read = utils.getTrack(id);
    assertEquals(3, read.getStartId());
    assertEquals(7, read.getStopId());
    assertEquals(5, read.getNumberOfPoints());
    stats = read.getTripStatistics();
    assertEquals(1000, stats.getStartTime());
    assertEquals(9000, stats.getStopTime());
    assertEquals(6000, stats.getTotalTime());
    assertEquals(42.5, stats.getTotalDistance(), 0);
  }

  @Test
  public void trackPoints() {
    long trackId = Long.parseLong(utils.insertTrack(new Track()).getLastPathSegment());
    Location first = loc(45.1, 7.2, 1000);
    first.setAccuracy(8);
    long id1 = insert(first, trackId);
    long id2 = insert(loc(45.2, 7.3, 2000), trackId);
    // Latitude 100 is out of range, so this row is a marker: it counts as the last point but not
    // as the last valid one.
    long pauseId = insert(loc(100, 0, 3000), trackId);

    Location read = utils.getTrackPoint(id1);
    assertEquals(1000, read.getTime());
    assertEquals(45.1, read.getLatitude(), 0);
    assertEquals(7.2, read.getLongitude(), 0);
    assertEquals(8, read.getAccuracy(), 0);
    // Speed was never set, so its NULL column leaves hasSpeed false.
    assertFalse(read.hasSpeed());
    assertEquals(pauseId, utils.getLastTrackPointId(trackId));
    assertEquals(2000, utils.getLastValidTrackPoint(trackId).getTime());
    assertEquals(List.of(1000L, 2000L, 3000L), times(trackId, -1));
    // Starting at id2 includes that point itself.
    assertEquals(List.of(2000L, 3000L), times(trackId, id2));

    utils.deleteTrack(RuntimeEnvironment.getApplication(), trackId);
    assertTrue(utils.getAllTracks().isEmpty());
    // The points are gone with the track, so the last point id is -1 again.
    assertEquals(-1, utils.getLastTrackPointId(trackId));
  }
}
