package com.google.android.apps.mytracks.content;

import android.location.Location;
import com.google.android.apps.mytracks.stats.TripStatistics;

/** A waypoint or statistics marker of a track. */
public record Waypoint(String name, String description, String category, String icon,
    long trackId, WaypointType type, double length, long duration, long startId, long stopId,
    Location location, TripStatistics tripStatistics, String photoUrl) {
  public enum WaypointType { WAYPOINT, STATISTICS }
}
