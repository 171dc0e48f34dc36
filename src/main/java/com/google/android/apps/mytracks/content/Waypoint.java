/*
 * Immutable description of a waypoint, which insertWaypoint copies column by column into the
 * waypoints table. The fields are package-private so the storage in this package can read them
 * directly.
 */
package com.google.android.apps.mytracks.content;

import android.location.Location;

import com.google.android.apps.mytracks.stats.TripStatistics;

/**
 * A waypoint or a statistics marker of a track.
 */
public class Waypoint {

  /**
   * Types of waypoints.
   */
  public enum WaypointType {
    /**
     * Stored by ordinal, so WAYPOINT is 0 and STATISTICS is 1; reordering these changes what
     * stored rows mean.
     */
    WAYPOINT, STATISTICS
  }

  // Read by the storage in this package.
  final String name;
  final String description;
  final String category;
  final String icon;
  final long trackId;
  final WaypointType type;
  final double length;
  final long duration;
  final long startId;
  final long stopId;
  /**
   * May be null; the row then has NULL time, latitude and longitude.
   */
  final Location location;
  /**
   * May be null; the statistics columns then stay NULL.
   */
  final TripStatistics tripStatistics;
  final String photoUrl;

  public Waypoint(String name, String description, String category, String icon, long trackId,
      WaypointType type, double length, long duration, long startId, long stopId,
      Location location, TripStatistics tripStatistics, String photoUrl) {
    this.name = name;
    this.description = description;
    this.category = category;
    this.icon = icon;
    this.trackId = trackId;
    this.type = type;
    this.length = length;
    this.duration = duration;
    this.startId = startId;
    this.stopId = stopId;
    this.location = location;
    this.tripStatistics = tripStatistics;
    this.photoUrl = photoUrl;
  }
}
