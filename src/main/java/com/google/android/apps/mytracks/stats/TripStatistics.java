/*
 * Plain mutable holder of a trip's start, stop and total times and its distance, all zero until
 * set. Tracks and waypoints store these four fields as columns.
 */
package com.google.android.apps.mytracks.stats;

/**
 * Statistics of a trip: times in ms, distance in meters.
 */
public class TripStatistics {
  private long startTime;
  private long stopTime;
  /**
   * Can be less than stopTime minus startTime, because WearStatsUpdater leaves paused stretches
   * out.
   */
  private long totalTime;
  private double totalDistance;

  public long getStartTime() {
    return startTime;
  }

  public void setStartTime(long startTime) {
    this.startTime = startTime;
  }

  public long getStopTime() {
    return stopTime;
  }

  public void setStopTime(long stopTime) {
    this.stopTime = stopTime;
  }

  public long getTotalTime() {
    return totalTime;
  }

  public void setTotalTime(long totalTime) {
    this.totalTime = totalTime;
  }

  public double getTotalDistance() {
    return totalDistance;
  }

  public void setTotalDistance(double totalDistance) {
    this.totalDistance = totalDistance;
  }
}
