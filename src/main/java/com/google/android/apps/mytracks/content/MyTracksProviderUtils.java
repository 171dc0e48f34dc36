/*
 * Declares the storage of tracks, their location points and waypoints, addressed by row id. The
 * nested Factory hands out the shared SQLite implementation.
 */
package com.google.android.apps.mytracks.content;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import java.util.Iterator;
import java.util.List;

/**
 * Storage of tracks, their points and waypoints.
 */
public interface MyTracksProviderUtils {
  /**
   * Supplies the Location object that each read point is filled into, so the caller chooses the
   * instance.
   */
  interface LocationFactory {
    Location createLocation();
  }

  /**
   * Makes a fresh Location with the GPS provider for each point read.
   */
  LocationFactory DEFAULT_LOCATION_FACTORY = () -> new Location(LocationManager.GPS_PROVIDER);

  /**
   * Must be closed after use, because the implementation keeps a database cursor open until close.
   */
  interface LocationIterator extends Iterator<Location> {
    void close();
  }

  class Factory {
    public static MyTracksProviderUtils get(Context context) {
      return MyTracksProviderUtilsImpl.get(context);
    }
  }

  Track getTrack(long id);
  List<Track> getAllTracks();
  Uri insertTrack(Track track);
  void updateTrack(Track track);
  void deleteTrack(Context context, long trackId);
  Uri insertTrackPoint(Location location, long trackId);
  Location getTrackPoint(long id);
  long getLastTrackPointId(long trackId);
  Location getLastValidTrackPoint(long trackId);
  LocationIterator getTrackPointLocationIterator(long trackId, long startTrackPointId,
      boolean descending, LocationFactory factory);
  Uri insertWaypoint(Waypoint waypoint);
}
