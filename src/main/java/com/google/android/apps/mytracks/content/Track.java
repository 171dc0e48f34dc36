package com.google.android.apps.mytracks.content;

import com.google.android.apps.mytracks.stats.TripStatistics;

/** A recorded track; start and stop ids are -1 while it has no points. */
public class Track {
  private long id = -1L;
  private long startId = -1L;
  private long stopId = -1L;
  private int numberOfPoints;
  private TripStatistics tripStatistics = new TripStatistics();

  public long getId() { return id; }
  public void setId(long v) { id = v; }
  public long getStartId() { return startId; }
  public void setStartId(long v) { startId = v; }
  public long getStopId() { return stopId; }
  public void setStopId(long v) { stopId = v; }
  public int getNumberOfPoints() { return numberOfPoints; }
  public void setNumberOfPoints(int v) { numberOfPoints = v; }
  public TripStatistics getTripStatistics() { return tripStatistics; }
  public void setTripStatistics(TripStatistics v) { tripStatistics = v; }
}
