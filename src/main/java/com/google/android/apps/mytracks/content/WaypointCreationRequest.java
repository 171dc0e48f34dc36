/*
 * Immutable request carrying a waypoint type and a flag for track statistics. It also carries a
 * name, category and description, each of which may be null, and the getters return the values as
 * given.
 */
package com.google.android.apps.mytracks.content;

import com.google.android.apps.mytracks.content.Waypoint.WaypointType;

/**
 * A request to create a waypoint.
 */
public class WaypointCreationRequest {
  /**
   * Shared request with the STATISTICS type, the track-statistics flag set, and a null name,
   * category and description.
   */
  public static final WaypointCreationRequest DEFAULT_START_TRACK =
      new WaypointCreationRequest(WaypointType.STATISTICS, true, null, null, null);

  private final WaypointType type;
  private final boolean isTrackStatistics;
  private final String name;
  private final String category;
  private final String description;

  public WaypointCreationRequest(WaypointType type, boolean isTrackStatistics, String name,
      String category, String description) {
    this.type = type;
    this.isTrackStatistics = isTrackStatistics;
    this.name = name;
    this.category = category;
    this.description = description;
  }

  public WaypointType getType() {
    return type;
  }

  public boolean isTrackStatistics() {
    return isTrackStatistics;
  }

  public String getName() {
    return name;
  }

  public String getCategory() {
    return category;
  }

  public String getDescription() {
    return description;
  }
}
