package com.google.android.apps.mytracks.stats;

import android.location.Location;
import com.google.android.apps.mytracks.util.LocationUtils;

/**
 * Accumulates time and distance of a track, segment by segment.
 */
public class WearStatsUpdater {
  private final TripStatistics stats = new TripStatistics();
  // totalTime = offset + end time of the current segment
  private long offset;
  private Location last; // last counted location of the segment

  public WearStatsUpdater(long startTime) {
    stats.setStartTime(startTime);
    stats.setStopTime(startTime);
    // With offset -startTime, a first segment ending at time t gives totalTime t - startTime.
    offset = -startTime;
  }

  /** Ends the current segment at time. */
  public void updateTime(long time) {
    stats.setStopTime(time);
    stats.setTotalTime(offset + time);
  }

  /** Adds a location; an invalid one is a marker starting a new segment. */
  public void addLocation(Location location, int minRecordingDistance) {
    if (!LocationUtils.isValidLocation(location)) {
      // Freezes the total so far. With totalTime 5000 and a marker at 20000, offset becomes
      // -15000, so a later update at 21000 gives 6000.
      offset = stats.getTotalTime() - location.getTime();
      // The next valid location starts fresh, so no distance is counted across the gap.
      last = null;
      return;
    }
    updateTime(location.getTime());
    if (last == null) {
      last = location;
      return;
    }
    double distance = location.distanceTo(last);
    // Below the threshold, last stays put, so small steps add up until they reach the threshold
    // from the last counted point.
    if (distance >= minRecordingDistance) {
      stats.setTotalDistance(stats.getTotalDistance() + distance);
      last = location;
    }
  }

  public TripStatistics getTripStatistics() {
    return stats;
  }
}
