/*
 * Records a GPS track as a bound, sticky Android service that runs at most one recording at a
 * time. Clients in the same process get the instance through LocalBinder and drive it with
 * startNewTrack, pauseCurrentTrack, resumeCurrentTrack, endCurrentTrack and insertWaypoint. Fixes
 * from WearLocationManager are handed to a single-thread executor and filtered in
 * onLocationChangedAsync, which stores accepted points through MyTracksProviderUtils and feeds two
 * WearStatsUpdater instances and the notification. That method and the four track-control methods
 * are synchronized on the service, so they never interleave while sharing lastLocation, the
 * recording flags and the segment fields. Pauses, resumes and distance jumps are stored as points
 * with latitude 100 or 200, values outside the normal latitude range of -90 to 90. A Handler
 * re-registers the listener once a minute while a recording runs unpaused.
 */
package com.google.android.apps.mytracks.services;

import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteException;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.util.Log;

import com.google.android.apps.mytracks.WearLocationManager;
import com.google.android.apps.mytracks.content.MyTracksProviderUtils;
import com.google.android.apps.mytracks.content.Track;
import com.google.android.apps.mytracks.content.Waypoint;
import com.google.android.apps.mytracks.content.WaypointCreationRequest;
import com.google.android.apps.mytracks.stats.TripStatistics;
import com.google.android.apps.mytracks.stats.WearStatsUpdater;
import com.google.android.apps.mytracks.util.CommonStringUtils;
import com.google.android.apps.mytracks.util.LocationUtils;
import com.google.android.apps.mytracks.util.NotificationUtils;
import com.google.android.apps.mytracks.util.SharedPreferencesUtils;
import com.google.android.apps.mytracks.util.SystemUtils;
import com.google.android.gms.location.LocationListener;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 *
 * 记录当前跟踪数据
 * Implementation of a {@link Service} that records the current track.
 *
 */
public class WearRecordingService extends Service {

    //暂停标记点的纬度
    public static final double PAUSE_LATITUDE = 100.0;
    //恢复标记点的纬度
    public static final double RESUME_LATITUDE = 200.0;
    //默认记录GPS的精度
    private static final int RECORDING_GPS_ACCURACY_DEFAULT = 50;

    //默认最大记录距离
    private static final int MAX_RECORDING_DISTANCE_DEFAULT = 200;
    //默认 记录的轨迹的编号
    private static final long RECORDING_TRACK_ID_DEFAULT = -1L;

    /**
     * Period of registerLocationRunnable: 60 * 1000 = 60000 ms.
     */
    private static final long ONE_MINUTE = 60 * 1000;
    private static final String TAG = WearRecordingService.class.getSimpleName();

    private Context context;
    private MyTracksProviderUtils myTracksProviderUtils;

    /**
     * Statistics for the whole track. It is null until the first startNewTrack, and getTotalTime
     * and getTotalDistance return 0 while it is null.
     */
    private WearStatsUpdater trackWearStatsUpdater;
    /**
     * Statistics since the last STATISTICS waypoint. insertWaypoint replaces it with a fresh
     * updater each time such a marker is stored.
     */
    private WearStatsUpdater markerWearStatsUpdater;

    //正在纪录的轨迹
    private long recordingTrackId;

    //当前轨迹是否暂停
    private boolean recordingTrackPaused;

    /**
     * Most recent accepted fix in the segment, even one that was not stored. It is written out as
     * the end of a run when the next point is stored, and again at pause and end. startRecording
     * and endRecording set it to null.
     */
    private Location lastLocation;
    //当前分段是否已有位置
    private boolean currentSegmentHasLocation;
    /**
     * True after a near-stationary fix was stored. Later slow fixes within 5 m are then skipped
     * until the speed rises or the device moves at least 5 m.
     */
    private boolean isIdle;

    //开始或恢复记录的时间
    private long startResumeTime;

    /**
     * Acquired by startRecording and startGps. releaseWakeLock sets it back to null.
     */
    private PowerManager.WakeLock wakeLock;

    /**
     * Built in onCreate on the handler's looper and set to null in onDestroy, which is why the
     * listener and the register and unregister methods check it for null.
     */
    WearLocationManager wearLocationManager;

    Handler handler;
    /**
     * A single thread, so fixes are processed one at a time in the order they arrive.
     */
    ExecutorService executorService;

    /**
     * The same binder is returned from every onBind.
     */
    private final LocalBinder iBinder = new LocalBinder(this);

    /*
     * 通过IBinder 返回Service对象
     * Binder of this service. Provide access to this service.
     */
    public static class LocalBinder extends Binder {
        /**
         * Gives bound clients in the same process direct access to the service instance, so they
         * call its public methods without IPC.
         */
        private final WearRecordingService service;

        public LocalBinder(WearRecordingService service) {
            this.service = service;
        }

        public WearRecordingService getService() {
            return service;
        }
    }



    /*
     * 记录中每分钟重新注册一次位置监听
     */
    private final Runnable registerLocationRunnable = new Runnable() {
        @Override
        public void run() {
            // Runs from onCreate until onDestroy removes it. It registers only while a track is
            // recording and not paused, but it always reposts itself so the check repeats every
            // minute.
            if (isRecording() && !isPaused()) {
                registerLocationListener();
            }
            handler.postDelayed(this,ONE_MINUTE);
        }
    };

    //监听位置信息处理，并存储到数据库
    private final LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(final Location location) {
            // Drops fixes that arrive after onDestroy has cleared the manager or shut the executor
            // down.
            if(null != wearLocationManager && null!=executorService && !executorService.isShutdown() && !executorService.isTerminated()){
                executorService.submit(new Runnable() {
                    @Override
                    public void run() {
                        // Because onLocationChangedAsync is synchronized, a fix waits here while a
                        // start, pause, resume or end call holds the service's lock.
                        onLocationChangedAsync(location);
                    }
                });
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();

        // The executor is created first so that a fix from a listener registered later can always
        // be submitted.
        executorService = Executors.newSingleThreadExecutor();
        context = this;
        myTracksProviderUtils = MyTracksProviderUtils.Factory.get(this);
        handler = new Handler();
        wearLocationManager = new WearLocationManager(this,handler.getLooper());
        // -1 is the sentinel for "not recording"; isRecording compares against it.
        recordingTrackId = RECORDING_TRACK_ID_DEFAULT;
        recordingTrackPaused = false;
        // The first run happens immediately, then once every ONE_MINUTE.
        handler.post(registerLocationRunnable);
    }

    @Override
    @SuppressWarnings("deprecation")
    public void onStart(Intent intent, int startId) {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        //服务被杀死后由系统重新启动
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return iBinder;
    }


    @Override
    public void onDestroy() {
        // Runs while the recording state is still readable. When nothing is recording, this leaves
        // the foreground and shows the last-track summary.
        showNotification();
        // Callbacks are removed before unregistering, so the runnable cannot register the listener
        // again afterwards.
        handler.removeCallbacks(registerLocationRunnable);
        unregisterLocationListener();
        wearLocationManager.close();
        wearLocationManager = null;
        myTracksProviderUtils = null;
        releaseWakeLock();
        // Queued fixes are dropped: they would run after myTracksProviderUtils is cleared.
        executorService.shutdownNow();
        super.onDestroy();
    }


    /**
     * 是否正在记录
     */
    public boolean isRecording() {
        return recordingTrackId != RECORDING_TRACK_ID_DEFAULT;
    }

    public boolean isPaused() {
        return recordingTrackPaused;
    }

    public long getRecordingTrackId() {
        return recordingTrackId;
    }


    /**
     * While running, this advances the updater to the current time so the total includes time
     * since the last stored point. While paused, the time is not advanced.
     */
    private long getTotalTime() {
        if (trackWearStatsUpdater == null) {
            return 0L;
        }
        if (!isPaused()) {
            trackWearStatsUpdater.updateTime(System.currentTimeMillis());
        }
        TripStatistics tripStatistics = trackWearStatsUpdater.getTripStatistics();
        return tripStatistics.getTotalTime();
    }

    private double getTotalDistance() {
        if (trackWearStatsUpdater == null) {
            return 0.0;
        }
        TripStatistics tripStatistics = trackWearStatsUpdater.getTripStatistics();
        return tripStatistics.getTotalDistance();
    }


    /*
     * 开始记录新轨迹，返回轨迹编号
     */
    public synchronized long startNewTrack(){

        // A caller that is already recording gets -1, the same value as the not-recording
        // sentinel.
        if (isRecording()) {
            Log.d(TAG, "Ignore startNewTrack. Already recording.");
            return RECORDING_TRACK_ID_DEFAULT;
        }
        //获取当前时间
        long startTime = System.currentTimeMillis();
        // Both updaters start at the same time, so the first marker covers the interval from the
        // start of the track.
        trackWearStatsUpdater = new WearStatsUpdater(startTime);
        markerWearStatsUpdater = new WearStatsUpdater(startTime);

        //新建轨迹
        Track track = new Track();
        //插入轨迹
        Uri trackUri = myTracksProviderUtils.insertTrack(track);

        //解析轨迹编号
        long trackId = Long.parseLong(trackUri.getLastPathSegment());

        //更新记录状态和轨迹统计
        updateRecordingState(trackId,false);
        track.setId(trackId);
        track.setTripStatistics(trackWearStatsUpdater.getTripStatistics());
        myTracksProviderUtils.updateTrack(track);

        //插入开始的航点
        insertWaypoint(WaypointCreationRequest.DEFAULT_START_TRACK);
        // The first fix stored in the segment takes this time instead of its own, so the track
        // begins at the moment the start was requested.
        startResumeTime = startTime;
        //begin start to record
        startRecording(true);
        return trackId;
    }

    /*
     * 结束当前记录的轨迹
     */
    public synchronized void endCurrentTrack(){
        if (!isRecording()) {
            Log.d(TAG, "Ignore endCurrentTrack. Not recording.");
            return;
        }

        // Copied here because updateRecordingState overwrites both fields on the next line.
        long trackId = recordingTrackId;
        boolean paused = recordingTrackPaused;

        // Cleared first, so a fix handled after the lock is released is ignored by
        // onLocationChangedAsync.
        updateRecordingState(RECORDING_TRACK_ID_DEFAULT,true);
        Track track = myTracksProviderUtils.getTrack(trackId);

        //存储轨迹结束的最后节点
        if (track != null && !paused) {
            long stopTime = System.currentTimeMillis();
            if (lastLocation != null) {
                // The last fix is re-stamped with the stop time so that the final point marks the
                // end. If it is null, insertLocation ignores it.
                lastLocation.setTime(stopTime);
            }

            insertLocation(track,lastLocation,null);
            // Used by updateRecordingTrack as the track's stop id and to bring the statistics up
            // to stopTime.
            long trackPointId = myTracksProviderUtils.getLastTrackPointId(trackId);
            updateRecordingTrack(track,trackPointId,false,stopTime);
        }
        // Passing true stops the service once the track is closed.
        endRecording(true,trackId);
    }

    
    /*
     * 轨迹记录被暂停 纬度 latitude是 100
     */
    public synchronized void pauseCurrentTrack(){
        if (!isRecording() || isPaused()) {
            Log.d(TAG, "Ignore pauseCurrentTrack. Not recording or paused.");
            return;
        }

        // The service's lock keeps a fix on the executor from being handled in the meantime, so
        // no point is stored after the pause marker.
        recordingTrackPaused = true;

        // Example: with a last fix at 12:00:05 and a pause at 12:00:30, the fix is stored again
        // with time 12:00:30, followed by a latitude-100 marker with the same time.
        Track track = myTracksProviderUtils.getTrack(recordingTrackId);
        if (track != null) {
           long pauseTime =  System.currentTimeMillis();
            if (lastLocation != null) {
                lastLocation.setTime(pauseTime);
            }
            insertLocation(track,lastLocation,null);
            Location pauseLocation = new Location(LocationManager.GPS_PROVIDER);
            pauseLocation.setLongitude(0);
            pauseLocation.setLatitude(PAUSE_LATITUDE);
            pauseLocation.setTime(pauseTime);
            insertLocation(track,pauseLocation,null);
        }

        // Passing false unregisters the listener and releases the wake lock but keeps the service
        // alive so it can resume.
        endRecording(false,recordingTrackId);
    }

    /**
     * 被暂停的轨迹重新开始
     */

    public synchronized void  resumeCurrentTrack(){
        if (!isRecording() || !isPaused()) {
            Log.d(TAG, "Ignore resumeCurrentTrack. Not recording or not paused.");
            return;
        }
        // Cleared before storing the marker, since insertWaypoint and onLocationChangedAsync both
        // refuse to work while paused.
        recordingTrackPaused = false;
        Track track = myTracksProviderUtils.getTrack(recordingTrackId);

        if (track != null) {
            long resumeTime = System.currentTimeMillis();
            Location resumeLocation = new Location(LocationManager.GPS_PROVIDER);
            resumeLocation.setLongitude(0);
            // A latitude of 200 marks the resume point, just as 100 marks a pause.
            resumeLocation.setLatitude(RESUME_LATITUDE);
            resumeLocation.setTime(resumeTime);
            insertLocation(track,resumeLocation,null);
            // The first fix after the resume takes this time, so the new segment starts at the
            // resume moment.
            startResumeTime = resumeTime;
        }

        // startRecording resets the segment fields, so the next fix starts a new segment and is
        // stored at once.
        startRecording(false);
    }
    
    /*
     * 插入新的航点
     */
    public long insertWaypoint(WaypointCreationRequest waypointCreationRequest){
        if (!isRecording() || isPaused()) {
            return -1L;
        }
        Waypoint.WaypointType waypointType =  waypointCreationRequest.getType();
        // A STATISTICS waypoint records the stats gathered since the previous marker. The updater
        // is then restarted at currentTime, so the next marker covers the interval from this one
        // onward.
        boolean isMarker = waypointType == Waypoint.WaypointType.STATISTICS;
        String name = null!=waypointCreationRequest.getName() ?waypointCreationRequest.getName()
                               : "";

        String category = null != waypointCreationRequest.getCategory() ? waypointCreationRequest.getCategory()
                                                                        : "";
        String description = "";
        TripStatistics statistics = null;
        if (isMarker) {
            long currentTime = System.currentTimeMillis();
            markerWearStatsUpdater.updateTime(currentTime);
            statistics = markerWearStatsUpdater.getTripStatistics();
            markerWearStatsUpdater = new WearStatsUpdater(currentTime);
        }else{
            description = null != waypointCreationRequest.getDescription() ?
                    waypointCreationRequest.getDescription() : "";
        }

        // Track length and duration are used only when the current segment already has a stored
        // point. Otherwise the request either gets a placeholder location at latitude 100 and
        // longitude 180, or nothing is stored and -1 is returned.
        double length = 0;
        long duration = 0;
        Location lastTrackPoint = getLastValidTrackPointInCurrentSegment(recordingTrackId);

        if (null != lastTrackPoint && trackWearStatsUpdater != null) {
            TripStatistics trackStatistics = trackWearStatsUpdater.getTripStatistics();
            length = trackStatistics.getTotalDistance();
            duration = trackStatistics.getTotalTime();
        } else {
            if (waypointCreationRequest.isTrackStatistics()) {
                lastTrackPoint = new Location("");
                lastTrackPoint.setLatitude(PAUSE_LATITUDE);
                lastTrackPoint.setLongitude(180);
            } else {
                return -1L;
            }
        }
        Waypoint waypoint = new Waypoint(name, description, category,"",
                recordingTrackId, waypointType, length, duration, -1L, -1L,
                lastTrackPoint, statistics, "");
        Uri uri = myTracksProviderUtils.insertWaypoint(waypoint);
        // Returns the new waypoint's row id, parsed from the returned URI.
        return Long.parseLong(uri.getLastPathSegment());
    }

    /**
     * 开始记录：获取唤醒锁，注册位置监听并显示通知
     */
    private void startRecording(boolean shouldUpdateTrackStatistics){

        // A fresh segment, so the first accepted fix is stored immediately with startResumeTime.
        lastLocation = null;
        currentSegmentHasLocation = false;
        isIdle = false;

        wakeLock = SystemUtils.acquireWakeLock(this,wakeLock);
        //register location
        registerLocationListener();
        //show the recording notification
        showNotification();

    }

    /**
     * 停止记录，必要时停止服务
     * @param shouldStopService 是否停止服务
     */
    private void endRecording(boolean shouldStopService,long recordingTrackId){

        // Cleared so that a stale fix is not carried into the next segment.
        lastLocation = null;
        unregisterLocationListener();
        showNotification();
        releaseWakeLock();
        if (shouldStopService) {
            stopSelf();
        }
    }

    /**
     * 未记录时启动GPS
     */
    public void startGps(){
        // GPS can run without recording. onLocationChangedAsync ignores these fixes because no
        // track is recording.
        if (isRecording()) {
            return;
        }
        wakeLock = SystemUtils.acquireWakeLock(this,wakeLock);
        registerLocationListener();
    }

    /**
     * 未记录时停止GPS并停止服务
     */
    public void stopGps(){
        // Ignored while recording, so this cannot stop the listener or the service during a track.
        if(isRecording()){
            return;
        }
        unregisterLocationListener();
        releaseWakeLock();
        stopSelf();
    }

    /*
     * 获取最后的点
     */
    private Location getLastValidTrackPointInCurrentSegment(long trackId){
        // Returns null without a database query until a point has been stored in this segment, so
        // points from earlier segments are never used for distance checks.
        if (!currentSegmentHasLocation) {
            return null;
        }
        return myTracksProviderUtils.getLastValidTrackPoint(trackId);
    }

    /*
     * 更新当前记录状态
     */
    private void updateRecordingState(long recordingTrackId,boolean recordingTrackPaused){
        this.recordingTrackId = recordingTrackId;
        this.recordingTrackPaused = recordingTrackPaused;
    }

    /*
     * 更新现在纪录的轨迹
     */
   private void updateRecordingTrack(Track track,long trackPointId,boolean addPointCount,
                                     long updateTime){
       // trackPointId is -1 when the insert failed. The start id is set only once, and the stop id
       // moves with every stored point.
       if(trackPointId>=0){
           if(track.getStartId()<0){
               track.setStartId(trackPointId);
           }
           track.setStopId(trackPointId);
       }
       // The point count grows only when the stored location passes LocationUtils.isValidLocation.
       if(addPointCount){
           track.setNumberOfPoints(track.getNumberOfPoints()+1);
       }
       trackWearStatsUpdater.updateTime(updateTime);
       track.setTripStatistics(trackWearStatsUpdater.getTripStatistics());
       myTracksProviderUtils.updateTrack(track);
   }

    /**
     * Thresholds in Android's units: accuracy and distance in meters, speed in m/s.
     */
    private static final int MIN_REQUIRED_ACCURACY = 50;
    private static final double MAX_RECORDING_DISTANCE = 200;
    private static final double MAX_NO_MOVEMENT_SPEED = 0.224;
    private static final int MIN_RECORDING_DISTANCE = 5;

    /**
     * Filters each fix before storing it. Example: after a stored point P, a fix 250 m away stores
     * lastLocation, a separator and the fix. A fix 12 m away stores lastLocation and the fix. A
     * fix 3 m away at 0.1 m/s while not idle stores both and sets isIdle; a following one at 3 m
     * and 0.1 m/s is skipped; a later one at 0.5 m/s is stored again and clears isIdle.
     */
    final synchronized void onLocationChangedAsync(Location location) {
        try {
            if (!isRecording() || isPaused()) {
                Log.w(TAG, "Ignore onLocationChangedAsync. Not recording or paused.");
                return;
            }
            Track track = myTracksProviderUtils.getTrack(recordingTrackId);
            if (track == null) {
                Log.w(TAG, "Ignore onLocationChangedAsync. No track.");
                return;
            }
            if (!LocationUtils.isValidLocation(location)) {
                Log.w(TAG, "Ignore onLocationChangedAsync. Location is invalid.");
                return;
            }

            if (!LocationUtils.isGps(location)) {
                Log.d(TAG, "Ignore onLocationChangedAsync. Location is not from a GPS provider.");
                return;
            }
            // Accuracy must be present and under 50 m: 49.9 passes, while 50.0 is rejected.
            if (!location.hasAccuracy() || location.getAccuracy() >= MIN_REQUIRED_ACCURACY) {
                Log.d(TAG, "Ignore onLocationChangedAsync. Poor accuracy.");
                return;
            }

            // A zero time is replaced with the current time so that ordering and duplicate checks
            // have a real timestamp.
            if (location.getTime() == 0L) {
                // Set the time to now
                location.setTime(System.currentTimeMillis());
            }
            Location lastValidTrackPoint = getLastValidTrackPointInCurrentSegment(track.getId());

            // If this is the first point in the segment, insert the point immediately
            if (!currentSegmentHasLocation) {
                // Set to -1 after use, so only the first fix of a segment takes the start or
                // resume time.
                if (startResumeTime != -1L) {
                    location.setTime(startResumeTime);
                    startResumeTime = -1L;
                }
                insertLocation(track, location, null);
                currentSegmentHasLocation = true;
                lastLocation = location;
                return;
            }

            // When the last stored point fails the validity check, distances cannot be compared,
            // so the fix is stored without the distance tests.
            if (!LocationUtils.isValidLocation(lastValidTrackPoint)) {
                insertLocation(track, location, null);
                lastLocation = location;
                return;
            }

            double distanceToLastTrackLocation = location.distanceTo(lastValidTrackPoint);

            if (distanceToLastTrackLocation > MAX_RECORDING_DISTANCE) {
                // Passing lastValidTrackPoint makes insertLocation skip lastLocation when it has
                // that point's time, which means it was already stored.
                insertLocation(track, lastLocation, lastValidTrackPoint);

                // Insert a separator
                Location newLocation = new Location(LocationManager.GPS_PROVIDER);
                newLocation.setLongitude(0);
                newLocation.setLatitude(PAUSE_LATITUDE);
                // The separator takes lastLocation's time, so it sits between the old run's end
                // and the new fix.
                newLocation.setTime(lastLocation.getTime());
                insertLocation(track, newLocation, null);

                insertLocation(track, location, null);
                isIdle = false;
            } else if (distanceToLastTrackLocation >= MIN_RECORDING_DISTANCE) {
                insertLocation(track, lastLocation, lastValidTrackPoint);
                insertLocation(track, location, null);
                isIdle = false;
            } else if (!isIdle && LocationUtils.isSpeedValid(location)
                    && location.getSpeed() <= MAX_NO_MOVEMENT_SPEED) {
                insertLocation(track, lastLocation, lastValidTrackPoint);
                insertLocation(track, location, null);
                isIdle = true;
            } else if (isIdle && LocationUtils.isSpeedValid(location)
                    && location.getSpeed() > MAX_NO_MOVEMENT_SPEED) {
                insertLocation(track, lastLocation, lastValidTrackPoint);
                insertLocation(track, location, null);
                isIdle = false;
            } else {
                Log.d(TAG, "Not recording location, idle");
            }
            // Updated even when the fix is skipped, so the next stored run begins from the latest
            // position.
            lastLocation = location;
        } catch (Error error) {
            Log.e(TAG, "Error in onLocationChangedAsync", error);
            throw error;
        } catch (RuntimeException e) {
            Log.e(TAG, "RuntimeException in onLocationChangedAsync", e);
            throw e;
        }
    }

    /*
     * 插入一个轨迹点的数据
     */
    private void insertLocation(Track track,
                         Location location,
                         Location lastValidTrackPointInSegment){
        // Null arrives when pause or end runs before any fix was accepted.
        if (location == null) {
            Log.w(TAG, "Ignore insertLocation. loation is null.");
            return;
        }
        // A point with the same time as the last stored point was already stored, so it is not
        // written twice.
        if (lastValidTrackPointInSegment != null && lastValidTrackPointInSegment.getTime() == location.getTime()) {
            Log.w(TAG, "Ignore insertLocation. location time same as last valid track point time.");
            return;
        }
        long trackPointId = -1L;
        try {
            Uri trackPointUri = myTracksProviderUtils.insertTrackPoint(location,track.getId());
            trackPointId = Long.parseLong(trackPointUri.getLastPathSegment());
            // The stored row is read back and used in place of the fix when it is found, so both
            // updaters see what was saved.
            Location savedLocation = myTracksProviderUtils.getTrackPoint(trackPointId);
            if (savedLocation != null) {
                location = savedLocation;
            }
            // Both updaters get the same point with a minimum distance of 5 m.
            trackWearStatsUpdater.addLocation(location, MIN_RECORDING_DISTANCE);
            markerWearStatsUpdater.addLocation(location, MIN_RECORDING_DISTANCE);
            updateRecordingTrack(track,trackPointId,LocationUtils.isValidLocation(location),location.getTime());

        }catch (SQLiteException e){
            Log.w(TAG, "SQLiteException", e);
        }
        // The notification is refreshed after every insert, including pause, resume and separator
        // markers.
        boolean metricUnits = SharedPreferencesUtils.isMetric(this);
        String[] distanceParts = CommonStringUtils.
                getDistanceParts(this,getTotalDistance(),metricUnits);
        NotificationUtils.updateNotification(this,getTotalTime(),distanceParts[0],distanceParts[1],false);
    }

    /**
     * 注册位置监听
     * 
     */
    final  void registerLocationListener(){
        if (wearLocationManager == null) {
            Log.e(TAG, "locationManager is null.");
            return;
        }

        try {
            // A RuntimeException is logged rather than thrown, so the minute runnable can try
            // again later.
            wearLocationManager.requestLocationUpdates(locationListener);
        }catch (RuntimeException e){
            Log.e(TAG, "Could not register location listener.", e);
        }
    }

    /**
     * 注销位置监听
     */ 
    private void unregisterLocationListener(){
        if (wearLocationManager == null) {
            Log.e(TAG, "locationManager is null.");
            return;
        }
        wearLocationManager.removeLocationUpdates(locationListener);
    }


    /*
     * 释放唤醒锁
     */
    private void releaseWakeLock(){
        // A lock that is no longer held is left in the field and is not released again.
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
            wakeLock = null;
        }
    }

    /**
     * 显示记录通知
     */
    private void showNotification(){

        // The state chosen here controls the notification. While running, the service is
        // foreground with a live notification; while paused, it leaves the foreground but keeps
        // the notification, which is then updated with the paused flag; when not recording, the
        // foreground notification is removed and a last-track summary is shown.
        boolean isMetric = SharedPreferencesUtils.isMetric(this);
        //距离按公制或英制单位显示
        String[] distanceParts = CommonStringUtils.
                getDistanceParts(this,getTotalDistance(),isMetric);

        long totalTime = getTotalTime();
        if (isRecording()) {
            if (isPaused()) {
                stopForeground(false);
                NotificationUtils.updateNotification(this,totalTime,distanceParts[0],distanceParts[1],true);
            }else {
                Notification notification = NotificationUtils.getUpdateNotification(this,totalTime,distanceParts[0],distanceParts[1],false);
                // The same id as NotificationUtils uses, so that the update on the next line
                // replaces this notification.
                startForeground(NotificationUtils.NOTIFICATION_ID,notification);
                NotificationUtils.updateNotification(this,totalTime,distanceParts[0],distanceParts[1],false);
            }

        }else {
            stopForeground(true);
            NotificationUtils.showLastTrackNotification(this,totalTime,distanceParts[0],distanceParts[1]);
        }

    }

}
