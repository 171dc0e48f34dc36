package com.google.android.apps.mytracks.services;

import android.app.IntentService;
import android.content.Intent;
import android.content.ServiceConnection;
import android.support.wearable.activity.ConfirmationActivity;
import android.util.Log;

import com.google.android.apps.mytracks.WearExporter;
import com.google.android.apps.mytracks.content.MyTracksProviderUtils;
import com.google.android.apps.mytracks.content.Track;
import com.google.android.apps.mytracks.util.LocationManagerUtils;
import com.google.android.apps.mytracks.util.NotificationUtils;
import com.google.android.apps.mytracks.wear.Wear;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.Asset;
import com.google.android.gms.wearable.DataApi;
import com.google.android.gms.wearable.MessageApi;
import com.google.android.gms.wearable.NodeApi;
import com.google.android.gms.wearable.PutDataMapRequest;
import com.google.android.gms.wearable.Wearable;

import java.util.concurrent.TimeUnit;

/**
 * Background service to control recording track on the wear device.
 * 
 * For watches with gps, call WearRecordingService, and when a track ends, call WearExporter to
 * save the track information into a Wear.Track, and send the Wear.Track to the phone.
 * 
 * For watches without gps, send requests to the phone.
 */
public class WearControlRecordingService extends IntentService {
  
  public static final String ACTION_PAUSE = "pause";
  public static final String ACTION_RESUME = "resume";
  public static final String ACTION_START = "start";
  public static final String ACTION_START_GPS = "start_gps";
  public static final String ACTION_STOP = "stop";
  public static final String ACTION_STOP_GPS = "stop_gps";

  private static String TAG = WearControlRecordingService.class.getSimpleName();
  private ServiceConnection serviceConnection = new WearRecordingServiceConnection(this);
  private boolean hasGps;

  private GoogleApiClient googleApiClient;

  // Set when the wear recording service is connected.
  WearRecordingService wearRecordingService;

  // The following variables are set in notifyConnected.
  boolean connected;

  public WearControlRecordingService() {
    super(TAG);
  }
  
  @Override
  public void onCreate() {
    super.onCreate();
    googleApiClient = new GoogleApiClient.Builder(this).addApi(Wearable.API).build();

    hasGps = LocationManagerUtils.hasGps(this);
    if (hasGps) {
      Intent intent = new Intent(this, WearRecordingService.class);
      startService(intent);
      // Flags 0 binds without creating the service, so startService must come first; the service
      // then outlives this IntentService.
      bindService(intent, serviceConnection, 0);
    }
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // Only unbinds after the connection callback has run, so a bind that never completed is not
    // unbound.
    if (connected) {
      unbindService(serviceConnection);
      connected = false;
    }
  }

  @Override
  protected void onHandleIntent(Intent intent) {
    String action = intent.getAction();
    if (action == null) {
      Log.d(TAG, "Mo action specified");
      return;
    }

    // With GPS the watch records locally through WearRecordingService; without it every action is
    // forwarded to the phone as a message.
    if (hasGps) {
      // Blocks the worker thread until the binder callback arrives, because wearRecordingService
      // is null before then.
      waitConnected();
      if (action.equals(ACTION_PAUSE)) {
        wearRecordingService.pauseCurrentTrack();
      } else if (action.equals(ACTION_RESUME)) {
        wearRecordingService.resumeCurrentTrack();
      } else if (action.equals(ACTION_START)) {
        startConfirmationActivity(ConfirmationActivity.SUCCESS_ANIMATION);
        wearRecordingService.startNewTrack();
      } else if (action.equals(ACTION_STOP)) {
        startConfirmationActivity(ConfirmationActivity.SUCCESS_ANIMATION);
        wearRecordingService.endCurrentTrack();
        // Tracks are sent only after endCurrentTrack, so the track just ended is included; the
        // client is disconnected even if sending throws.
        try {
          if (connectGoogleApiClient()) {
            sendAllTracks();
          }
        } finally {
          disconnectGoogleApiClient();
        }
      } else if (action.equals(ACTION_START_GPS)) {
        wearRecordingService.startGps();
      } else if (action.equals(ACTION_STOP_GPS)) {
        wearRecordingService.stopGps();
      }
      return;
    }

    try {
      if (connectGoogleApiClient()) {
        String path;
        if (action.equals(ACTION_PAUSE)) {
          path = "/pause_request";
        } else if (action.equals(ACTION_RESUME)) {
          path = "/resume_request";
        } else if (action.equals(ACTION_START)) {
          path = "/start_request";
        } else if (action.equals(ACTION_STOP)) {
          // Clears the local notification before asking the phone to stop, so the watch reflects
          // the stop without waiting for the phone.
          stopRecordingOnWear();
          path = "/stop_request";
        } else {
          path = null;
        }
        if (path != null) {
          sendMessage(path);
        } else {
          Log.d(TAG, "Invalid action " + action);
        }
      }
    } finally {
      disconnectGoogleApiClient();
    }
  }

  /**
   * Connects the GoogleApiClient.
   * 
   * @return true if the connection is successful.
   */
  private boolean connectGoogleApiClient() {
    // Blocks for up to 30 seconds; this is allowed here only because onHandleIntent runs off the
    // main thread.
    googleApiClient.blockingConnect(30L, TimeUnit.SECONDS);
    boolean connected = googleApiClient.isConnected();
    if (!connected) {
      Log.d(TAG, "GoogleApiClient connection failed");
    }
    return connected;
  }

  /**
   * Disconnects the GoogleApiClient.
   */
  private void disconnectGoogleApiClient() {
    if (googleApiClient != null) {
      googleApiClient.disconnect();
    }
  }

  /**
   * Sets wear recording service connected.
   */
  final synchronized void notifyConnected() {
    // Runs on the binder callback; notifyAll wakes the worker blocked in waitConnected.
    connected = true;
    notifyAll();
  }

  /**
   * Waits until wear recording service is connected.
   */
  private synchronized void waitConnected() {
    // The loop guards against spurious wakeups, and an interrupt does not end the wait, so it
    // returns only once connected.
    while (!connected) {
      try {
        wait();
      } catch (InterruptedException e) {
        // continue
      }
    }
  }

  /**
   * Starts confirmation activity on Wear with success or failure animation.
   * 
   * @param animationType {@link ConfirmationActivity#SUCCESS_ANIMATION} or
   *          {@link ConfirmationActivity#FAILURE_ANIMATION}
   */
  private void startConfirmationActivity(int animationType) {
    Intent confirmationIntent = new Intent(this, ConfirmationActivity.class)
        .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK
            | Intent.FLAG_ACTIVITY_NO_ANIMATION)
        .putExtra(ConfirmationActivity.EXTRA_ANIMATION_TYPE, animationType);
    startActivity(confirmationIntent);
  }

  /**
   * Sends a message with the given path to the phone.
   */
  private void sendMessage(String path) {
    final NodeApi.GetConnectedNodesResult result =
        Wearable.NodeApi.getConnectedNodes(googleApiClient).await(
            30L, TimeUnit.SECONDS);
    if (!result.getStatus().isSuccess()) {
      Log.d(TAG, "Failed to get connected nodes " + path);
    } else if (result.getNodes().isEmpty()) {
      Log.d(TAG, "No connected nodes " + path);
    } else {
      // Only the first connected node receives the message; any other nodes are ignored.
      String nodeId = result.getNodes().get(0).getId();
      MessageApi.SendMessageResult sendResult = Wearable.MessageApi.sendMessage(
          googleApiClient, nodeId, path, null).await(30L, TimeUnit.SECONDS);
      if (!sendResult.getStatus().isSuccess()) {
        Log.d(TAG, "Failed to send message " + path);
      }
      // Only a start request shows the send result to the user; the other actions fail silently
      // apart from the log.
      if ("/start_request".equals(path)) {
        startConfirmationActivity(sendResult.getStatus().isSuccess()
          ? ConfirmationActivity.SUCCESS_ANIMATION : ConfirmationActivity.FAILURE_ANIMATION);
      }
    }
  }

  /**
   * Stops recording on Wear.
   */
  private void stopRecordingOnWear() {
    NotificationUtils.stopNotification(this);
    startConfirmationActivity(ConfirmationActivity.SUCCESS_ANIMATION);
  }

  /**
   * Sends all tracks to the phone.
   */
  private void sendAllTracks() {
    MyTracksProviderUtils myTracksProviderUtils = MyTracksProviderUtils.Factory.get(this);
    for (Track track : myTracksProviderUtils.getAllTracks()) {
      sendTrack(myTracksProviderUtils, track.getId());
    }
  }

  /**
   * Sends a track to the phone and deletes the track once it is sent.
   * 
   * @param myTracksProviderUtils the tracks' content provider utils.
   * @param trackId the track id.
   */
  private void sendTrack(MyTracksProviderUtils myTracksProviderUtils, long trackId) {
    Wear.Track track = new WearExporter(myTracksProviderUtils).exportTrack(trackId);
    if (track == null) {
      return;
    }

    Asset asset = Asset.createFromBytes(track.toByteArray());
    // The auto-appended id gives each track its own data item, so one track does not overwrite
    // another under "/track".
    PutDataMapRequest putDataMapRequest = PutDataMapRequest.createWithAutoAppendedId("/track");
    putDataMapRequest.getDataMap().putAsset("track", asset);

    DataApi.DataItemResult dataItemResult =
        Wearable.DataApi.putDataItem(googleApiClient, putDataMapRequest.asPutDataRequest()).await();
    if (!dataItemResult.getStatus().isSuccess()) {
      Log.d(TAG, "Failed to send track " + trackId);
      // Kept on the watch, so the next stop sends it again.
      return;
    }
    myTracksProviderUtils.deleteTrack(this, trackId);
  }
}
