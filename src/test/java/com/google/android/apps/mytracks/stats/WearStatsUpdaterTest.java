/*
 * Checks how WearStatsUpdater, built with a start time of 1000 ms, adds up distance and time from
 * fixes. Short moves count only once they add up. Points at latitude 100 or 200 break the distance
 * and exclude the time between them.
 */
package com.google.android.apps.mytracks.stats;

import static org.junit.Assert.assertEquals;

import android.location.Location;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WearStatsUpdaterTest {
  private final WearStatsUpdater updater = new WearStatsUpdater(1000);

  private static Location loc(double lat, double lon, long time) {
    Location l = new Location("gps");
    l.setLatitude(lat);
    l.setLongitude(lon);
    l.setTime(time);
    return l;
  }

  private double distance() {
    return updater.getTripStatistics().getTotalDistance();
  }

  @Test
  public void shortMovesCountOnceTheyAddUp() {
    updater.addLocation(loc(0, 0, 2000), 5);
    updater.addLocation(loc(0.0001, 0, 3000), 5);
    // 0.0001 degrees of latitude is 11.06 m, and it counts as soon as it arrives.
    assertEquals(11.06, distance(), 0.01);
    updater.addLocation(loc(0.00013, 0, 4000), 5); // 3.3 m
    assertEquals(11.06, distance(), 0.01);
    updater.addLocation(loc(0.00016, 0, 5000), 5); // 6.6 m from the last counted
    assertEquals(17.69, distance(), 0.01);
  }

  @Test
  public void pauseIsNotCounted() {
    updater.updateTime(4000);
    assertEquals(3000, updater.getTripStatistics().getTotalTime());
    updater.addLocation(loc(100, 0, 4000), 5);
    updater.addLocation(loc(200, 0, 10000), 5);
    updater.addLocation(loc(0, 0, 10500), 5);
    // The total is 3000 ms up to 4000, nothing from 4000 to 10000, then 500 ms up to 10500.
    assertEquals(3500, updater.getTripStatistics().getTotalTime());
  }

  @Test
  public void markerBreaksDistance() {
    updater.addLocation(loc(0, 0, 2000), 5);
    updater.addLocation(loc(100, 0, 3000), 5);
    updater.addLocation(loc(0.001, 0, 4000), 5);
    // From 0 to 0.001 is 111 m, but with the marker between the two fixes neither leg counts.
    assertEquals(0, distance(), 0);
  }
}
