package com.google.android.apps.mytracks.stats;

/** Statistics of a trip: times in ms, distance in meters. */
public class TripStatistics {
  private long startTime;
  private long stopTime;
  private long totalTime;
  private double totalDistance;

  public long getStartTime() { return startTime; }
  public void setStartTime(long v) { startTime = v; }
  public long getStopTime() { return stopTime; }
  public void setStopTime(long v) { stopTime = v; }
  public long getTotalTime() { return totalTime; }
  public void setTotalTime(long v) { totalTime = v; }
  public double getTotalDistance() { return totalDistance; }
  public void setTotalDistance(double v) { totalDistance = v; }
}
