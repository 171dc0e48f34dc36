/*
 * Turns one stored track into a Wear.Track that carries the track's start and stop times and one
 * Wear.Segment for each run of consecutive valid locations. exportTrack walks the track's
 * locations in order, keeping the previous point to decide whether each location continues, starts
 * or ends a run. Point works out validity once per location, and Segment copies each accepted
 * location into its builder.
 */
package com.google.android.apps.mytracks;

import static com.google.android.apps.mytracks.content.MyTracksProviderUtils.DEFAULT_LOCATION_FACTORY;

import android.location.Location;
import android.util.Log;

import com.google.android.apps.mytracks.content.MyTracksProviderUtils;
import com.google.android.apps.mytracks.content.MyTracksProviderUtils.LocationIterator;
import com.google.android.apps.mytracks.content.Track;
import com.google.android.apps.mytracks.stats.TripStatistics;
import com.google.android.apps.mytracks.util.LocationUtils;
import com.google.android.apps.mytracks.wear.Wear;

/**
 * Exports data to the client.
 */
public class WearExporter {

  private static final String TAG = WearExporter.class.getSimpleName();

  private final MyTracksProviderUtils myTracksProviderUtils;

  public WearExporter(MyTracksProviderUtils myTracksProviderUtils) {
    this.myTracksProviderUtils = myTracksProviderUtils;
  }

  public Wear.Track exportTrack(long trackId) {
    Track track = myTracksProviderUtils.getTrack(trackId);
    if (track == null) {
      Log.e(TAG, "No track for " + trackId);
      return null;
    }

    TripStatistics stats = track.getTripStatistics();
    Wear.Track.Builder builder = Wear.Track.newBuilder()
        .setStartTime(stats.getStartTime())
        .setEndTime(stats.getStopTime());

    // Seeded with an empty point so the first location has a predecessor to compare against.
    Point prev = new Point(null);
    Segment current = null;

    LocationIterator locationIterator = null;
    try {
      locationIterator = myTracksProviderUtils.getTrackPointLocationIterator(
          track.getId(), -1L, false, DEFAULT_LOCATION_FACTORY);
      while (locationIterator.hasNext()) {
        Point point = new Point(locationIterator.next());
        // A segment edge needs both ends valid.
        boolean validSegment = point.isValid && prev.isValid;

        if (validSegment) {
          // The previous point is not stored until a run opens, so it is added first here.
          if (current == null) {
            current = new Segment();
            current.add(prev);
          }
          current.add(point);
        } else {
          // Whenever the segment is invalid, we save the current segment.
          if (current != null) {
            builder.addSegment(current.builder.build());
            current = null;
          }
        }
        prev = point;
      }

      // Save the last segment.
      if (current != null) {
        builder.addSegment(current.builder.build());
      }
    } finally {
      // Closed in finally so the iterator is released even if building a segment throws.
      if (locationIterator != null) {
        locationIterator.close();
      }
    }

    return builder.build();
  }

  /**
   * Represents a point.
   */
  private static class Point {
    final Location location;
    final boolean isValid;

    Point(Location location) {
      this.location = location;
      this.isValid = LocationUtils.isValidLocation(location);
    }
  }

  /**
   * Represents a segment.
   */
  private static class Segment {
    final Wear.Segment.Builder builder = Wear.Segment.newBuilder();

    /**
     * Reads every field of point.location, so only points that passed the validity check are
     * passed in; locations are appended in call order.
     */
    final void add(Point point) {
      builder.addLocation(
          Wear.Location.newBuilder()
          .setTime(point.location.getTime())
          .setLatitude(point.location.getLatitude())
          .setLongitude(point.location.getLongitude())
          .setAltitude(point.location.getAltitude())
          .setAccuracy(point.location.getAccuracy())
          .setBearing(point.location.getBearing())
          .setSpeed(point.location.getSpeed())
         .build());
    }
  }
}
