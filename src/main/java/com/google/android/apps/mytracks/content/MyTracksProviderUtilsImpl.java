/*
 * Keeps tracks, track points and waypoints in three SQLite tables whose columns are spelled once
 * in the definition strings. Those strings build the CREATE TABLE statements, the query
 * projections and the ContentValues keys alike. Reads map cursor columns by position and order
 * rows by _id, and writes return a content URI ending in the new row id. One instance is cached
 * per application context.
 */
package com.google.android.apps.mytracks.content;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.location.Location;
import android.net.Uri;
import com.google.android.apps.mytracks.stats.TripStatistics;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.NoSuchElementException;

/**
 * SQLite storage; one shared instance per application.
 */
class MyTracksProviderUtilsImpl extends SQLiteOpenHelper implements MyTracksProviderUtils {
  private static final Uri BASE = Uri.parse("content://com.google.android.apps.mytracks");
  // Table columns after _id.
  private static final String STATS =
      "start_time INT,stop_time INT,total_time INT,total_distance REAL";
  /**
   * This order fixes the indexes read in tracks(): _id is 0, start_id 1, and so on through
   * total_distance at 7.
   */
  private static final String TRACK = "start_id INT,stop_id INT,num_points INT," + STATS;
  /**
   * This order fixes the indexes read in location(): time is 2, latitude 3, longitude 4, and
   * altitude through speed are 5 to 8.
   */
  private static final String POINT = "track_id INT,time INT,latitude REAL,"
      + "longitude REAL,altitude REAL,accuracy REAL,bearing REAL,speed REAL";
  private static final String WAYPOINT = "name TEXT,description TEXT,category TEXT,icon TEXT,"
      + "track_id INT,type INT,length REAL,duration INT,start_id INT,"
      + "stop_id INT,photo_url TEXT,time INT,latitude REAL,longitude REAL";

  private static Context cachedContext;
  private static MyTracksProviderUtilsImpl cached;

  /**
   * Reuses the cached instance while the application context is the same object; a different
   * context closes the old helper and builds a new one.
   */
  static synchronized MyTracksProviderUtils get(Context context) {
    Context app = context.getApplicationContext();
    if (cached == null || cachedContext != app) {
      if (cached != null) {
        cached.close();
      }
      cachedContext = app;
      cached = new MyTracksProviderUtilsImpl(app);
    }
    return cached;
  }

  private MyTracksProviderUtilsImpl(Context context) {
    super(context, "mytracks.db", null, 1);
  }

  @Override
  public void onCreate(SQLiteDatabase db) {
    // AUTOINCREMENT keeps ids from being reused, so ascending _id order is insertion order.
    String id = "(_id INTEGER PRIMARY KEY AUTOINCREMENT,";
    db.execSQL("CREATE TABLE tracks" + id + TRACK + ")");
    db.execSQL("CREATE TABLE trackpoints" + id + POINT + ")");
    db.execSQL("CREATE TABLE waypoints" + id + WAYPOINT + "," + STATS + ")");
  }

  @Override
  public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {}

  private static String[] columns(String definition) {
    // Drops each type word, so "track_id INT,time INT" gives {"_id", "track_id", "time"}.
    return ("_id," + definition.replaceAll(" \\w+", "")).split(",");
  }

  private static String[] args(long... values) {
    return Arrays.stream(values).mapToObj(Long::toString).toArray(String[]::new);
  }

  /**
   * Pairs column i of definition with values[i], so values needs an entry for every column. Null
   * and String go in as text or NULL, Double and Float as REAL, and any other Number as a long;
   * any other object throws ClassCastException.
   */
  private static ContentValues values(String definition, Object... values) {
    ContentValues result = new ContentValues();
    String[] columns = definition.split(",");
    for (int i = 0; i < columns.length; i++) {
      String key = columns[i].split(" ")[0];
      if (values[i] == null || values[i] instanceof String) {
        result.put(key, (String) values[i]);
      } else if (values[i] instanceof Double || values[i] instanceof Float) {
        result.put(key, ((Number) values[i]).doubleValue());
      } else {
        result.put(key, ((Number) values[i]).longValue());
      }
    }
    return result;
  }

  /**
   * insertOrThrow throws SQLException on failure instead of returning -1, so the appended id is a
   * real row id.
   */
  private Uri insert(String table, ContentValues values) {
    return ContentUris.withAppendedId(Uri.withAppendedPath(BASE, table),
        getWritableDatabase().insertOrThrow(table, null, values));
  }

  private static ContentValues trackValues(Track t) {
    TripStatistics s = t.getTripStatistics();
    return values(TRACK, t.getStartId(), t.getStopId(), t.getNumberOfPoints(),
        s.getStartTime(), s.getStopTime(), s.getTotalTime(), s.getTotalDistance());
  }

  private List<Track> tracks(String selection, String[] args) {
    List<Track> tracks = new ArrayList<>();
    try (Cursor c = getWritableDatabase().query(
        "tracks", columns(TRACK), selection, args, null, null, "_id")) {
      while (c.moveToNext()) {
        Track t = new Track();
        t.setId(c.getLong(0));
        t.setStartId(c.getLong(1));
        t.setStopId(c.getLong(2));
        t.setNumberOfPoints(c.getInt(3));
        TripStatistics s = t.getTripStatistics();
        s.setStartTime(c.getLong(4));
        s.setStopTime(c.getLong(5));
        s.setTotalTime(c.getLong(6));
        s.setTotalDistance(c.getDouble(7));
        tracks.add(t);
      }
    }
    return tracks;
  }

  @Override
  public Track getTrack(long id) {
    List<Track> tracks = tracks("_id=?", args(id));
    // _id is unique, so at most one row matches; null means there is no such track.
    return tracks.isEmpty() ? null : tracks.get(0);
  }

  @Override
  public List<Track> getAllTracks() {
    return tracks(null, null);
  }

  @Override
  public Uri insertTrack(Track track) {
    return insert("tracks", trackValues(track));
  }

  @Override
  public void updateTrack(Track track) {
    getWritableDatabase().update("tracks", trackValues(track), "_id=?", args(track.getId()));
  }

  @Override
  public void deleteTrack(Context context, long trackId) {
    SQLiteDatabase db = getWritableDatabase();
    String[] args = args(trackId);
    // Points and waypoints link to the track only through track_id, so each table is cleared
    // separately.
    db.delete("trackpoints", "track_id=?", args);
    db.delete("waypoints", "track_id=?", args);
    db.delete("tracks", "_id=?", args);
  }

  @Override
  public Uri insertTrackPoint(Location l, long trackId) {
    // Optional fields the Location lacks go in as NULL rather than 0, so location() can leave them
    // unset.
    return insert("trackpoints", values(POINT, trackId, l.getTime(), l.getLatitude(),
        l.getLongitude(), l.hasAltitude() ? l.getAltitude() : null,
        l.hasAccuracy() ? l.getAccuracy() : null, l.hasBearing() ? l.getBearing() : null,
        l.hasSpeed() ? l.getSpeed() : null));
  }

  // Reads a point row; NULL columns stay unset.
  private static Location location(Cursor c, LocationFactory factory) {
    Location l = factory.createLocation();
    l.setTime(c.getLong(2));
    l.setLatitude(c.getDouble(3));
    l.setLongitude(c.getDouble(4));
    // getDouble would turn NULL into 0; skipping the call keeps hasAltitude() and the other
    // has-flags false.
    if (!c.isNull(5)) {
      l.setAltitude(c.getDouble(5));
    }
    if (!c.isNull(6)) {
      l.setAccuracy(c.getFloat(6));
    }
    if (!c.isNull(7)) {
      l.setBearing(c.getFloat(7));
    }
    if (!c.isNull(8)) {
      l.setSpeed(c.getFloat(8));
    }
    return l;
  }

  private Cursor points(String selection, String[] args, boolean descending, String limit) {
    return getWritableDatabase().query("trackpoints", columns(POINT), selection, args, null,
        null, descending ? "_id DESC" : "_id", limit);
  }

  // The last point matching selection, null when none.
  private Location point(String selection, String[] args) {
    // Descending order with limit 1 gives the matching row with the highest _id, which is the
    // newest.
    try (Cursor c = points(selection, args, true, "1")) {
      return c.moveToFirst() ? location(c, DEFAULT_LOCATION_FACTORY) : null;
    }
  }

  @Override
  public Location getTrackPoint(long id) {
    return point("_id=?", args(id));
  }

  @Override
  public long getLastTrackPointId(long trackId) {
    try (Cursor c = points("track_id=?", args(trackId), true, "1")) {
      // Returns -1 when the track has no points.
      return c.moveToFirst() ? c.getLong(0) : -1L;
    }
  }

  @Override
  public Location getLastValidTrackPoint(long trackId) {
    // Uses the same ranges as LocationUtils.isValidLocation, applied in SQL, so markers such as a
    // pause with latitude 100 are skipped.
    return point("track_id=? AND abs(latitude)<=90 AND abs(longitude)<=180", args(trackId));
  }

  @Override
  public LocationIterator getTrackPointLocationIterator(long trackId, long startTrackPointId,
      boolean descending, LocationFactory factory) {
    // A negative start id selects every point; otherwise the start row is included and rows run up
    // or down from it. Example: with ids 4, 5 and 6 and start 5, ascending gives 5, 6 and
    // descending gives 5, 4.
    boolean all = startTrackPointId < 0;
    Cursor c = points("track_id=?" + (all ? "" : descending ? " AND _id<=?" : " AND _id>=?"),
        all ? args(trackId) : args(trackId, startTrackPointId), descending, null);
    return new LocationIterator() {
      @Override
      public boolean hasNext() {
        // The cursor starts at position -1, so with 3 rows hasNext holds at -1, 0 and 1; a closed
        // cursor reports no more rows.
        return !c.isClosed() && c.getPosition() < c.getCount() - 1;
      }

      @Override
      public Location next() {
        if (!c.moveToNext()) {
          throw new NoSuchElementException();
        }
        return location(c, factory);
      }

      @Override
      public void close() {
        // The caller must call this, because hasNext never closes the cursor.
        c.close();
      }
    };
  }

  @Override
  public Uri insertWaypoint(Waypoint w) {
    Location l = w.location;
    // Passes fourteen values in WAYPOINT order; type is stored by its ordinal, and a null location
    // leaves time, latitude and longitude NULL.
    ContentValues values = values(WAYPOINT, w.name, w.description, w.category, w.icon,
        w.trackId, w.type.ordinal(), w.length, w.duration, w.startId, w.stopId,
        w.photoUrl, l == null ? null : l.getTime(), l == null ? null : l.getLatitude(),
        l == null ? null : l.getLongitude());
    TripStatistics s = w.tripStatistics;
    // Without statistics the STATS columns are not set and stay NULL.
    if (s != null) {
      values.putAll(values(STATS, s.getStartTime(), s.getStopTime(), s.getTotalTime(),
          s.getTotalDistance()));
    }
    return insert("waypoints", values);
  }
}
