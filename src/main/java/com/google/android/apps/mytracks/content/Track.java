/*
 * Mutable holder for one track row: its id, first and last point ids, point count and trip
 * statistics. The storage reads these through the getters and fills them through the setters.
 * insertTrack ignores the id, updateTrack matches rows on it, and the -1 default means no row has
 * been read into the object yet.
 */
package com.google.android.apps.mytracks.content;

import com.google.android.apps.mytracks.stats.TripStatistics;

/**
 * A recorded track; start and stop ids are -1 while it has no points.
 */
public class Track {
  private long id = -1L;
  private long startId = -1L;
  private long stopId = -1L;
  private int numberOfPoints;
  private TripStatistics tripStatistics = new TripStatistics();

  public long getId() {
    return id;
  }

  public void setId(long id) {
    this.id = id;
  }

  public long getStartId() {
    return startId;
  }

  public void setStartId(long startId) {
    this.startId = startId;
  }

  public long getStopId() {
    return stopId;
  }

  public void setStopId(long stopId) {
    this.stopId = stopId;
  }

  public int getNumberOfPoints() {
    return numberOfPoints;
  }

  public void setNumberOfPoints(int numberOfPoints) {
    this.numberOfPoints = numberOfPoints;
  }

  public TripStatistics getTripStatistics() {
    return tripStatistics;
  }

  public void setTripStatistics(TripStatistics tripStatistics) {
    this.tripStatistics = tripStatistics;
  }
}
