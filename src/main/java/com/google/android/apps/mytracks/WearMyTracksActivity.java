/*
 * A one-button watch screen that forwards start or stop commands to WearControlRecordingService as
 * intent actions. In onCreate it checks whether WearRecordingService is running to choose the
 * button's look and action. Devices without GPS always get the start action and skip the rest.
 * With GPS, the service gets start_gps on each resume and stop_gps on each pause. A Wearable API
 * client sends /unit_request to a connected node and is disconnected in onDestroy.
 */
package com.google.android.apps.mytracks;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningServiceInfo;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.android.apps.mytracks.services.WearControlRecordingService;
import com.google.android.apps.mytracks.services.WearRecordingService;
import com.google.android.apps.mytracks.util.LocationManagerUtils;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.GoogleApiClient.ConnectionCallbacks;
import com.google.android.gms.common.api.GoogleApiClient.OnConnectionFailedListener;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.wearable.MessageApi;
import com.google.android.gms.wearable.MessageApi.SendMessageResult;
import com.google.android.gms.wearable.NodeApi;
import com.google.android.gms.wearable.NodeApi.GetConnectedNodesResult;
import com.google.android.gms.wearable.Wearable;

/**
 * An activity that controls the recording of {@link WearRecordingService}.
 * 
 */
public class WearMyTracksActivity extends Activity {

  static final String TAG = WearMyTracksActivity.class.getSimpleName();
  // null if not responsible for getting the preferred unit from the handheld.
  GoogleApiClient googleApiClient = null;
  boolean hasGps;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.main);

    // Computed once; it gates the stop button state, the GPS start and stop intents, and the unit
    // request.
    hasGps = LocationManagerUtils.hasGps(this);
    ImageButton imageButton = (ImageButton) findViewById(R.id.main_image_button);
    // Without GPS the button keeps its default look and the start action, even when the recording
    // service is running.
    if (hasGps && isWearRecordingServiceRunning()) {
      imageButton.setImageResource(R.drawable.stop_button);
      imageButton.setContentDescription(getString(R.string.image_button_stop));
      setImageButtonAction(imageButton, "stop");
      TextView textView = (TextView) findViewById(R.id.main_text);
      textView.setText(R.string.main_textview_stop);
    } else {
      setImageButtonAction(imageButton, "start");
    }

    if (hasGps) {
      getPreferredUnit();
    }
  }

  @Override
  protected void onResume() {
    super.onResume();
    // Paired with stop_gps in onPause, so the service receives one command each time the screen
    // becomes visible and one each time it stops being visible.
    if (hasGps) {
      Intent intent = new Intent(this, WearControlRecordingService.class);
      intent.setAction("start_gps");
      startService(intent);
    }
  }

  @Override
  protected void onPause() {
    super.onPause();
    if (hasGps) {
      Intent intent = new Intent(this, WearControlRecordingService.class);
      intent.setAction("stop_gps");
      startService(intent);
    }
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // Still null when the device has no GPS, because getPreferredUnit is never called then.
    if (googleApiClient != null) {
      googleApiClient.disconnect();
    }

  }

  private boolean isWearRecordingServiceRunning() {
    ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
    // Integer.MAX_VALUE keeps the list from being cut short; services are matched by fully
    // qualified class name, and the loop returns on the first match.
    for (RunningServiceInfo serviceInfo : activityManager.getRunningServices(Integer.MAX_VALUE)) {
      String className = serviceInfo.service.getClassName();
      if (WearRecordingService.class.getName().equals(className)) {
        return true;
      }
    }
    return false;
  }

  /**
   * The action is fixed when the listener is set, so tapping again sends the same action until
   * onCreate runs again.
   */
  private void setImageButtonAction(ImageButton imageButton, final String action) {
    imageButton.setOnClickListener(new OnClickListener() {
        @Override
        public void onClick(View view) {
          Intent intent = new Intent(WearMyTracksActivity.this, WearControlRecordingService.class);
          intent.setAction(action);
          startService(intent);
        }
      });
  }

  private void getPreferredUnit() {
    googleApiClient = new GoogleApiClient.Builder(this)
        .addConnectionCallbacks(new ConnectionCallbacks() {
            @Override
            public void onConnected(Bundle bundle) {
              // Connecting, looking up nodes and sending the message are chained through
              // asynchronous callbacks; a failure at any step is only logged and nothing is
              // retried.
              Wearable.NodeApi.getConnectedNodes(googleApiClient)
                  .setResultCallback(new ResultCallback<NodeApi.GetConnectedNodesResult>() {
                      @Override
                      public void onResult(GetConnectedNodesResult getConnectedNodesResult) {
                        if (!getConnectedNodesResult.getStatus().isSuccess()) {
                          Log.d(TAG, "Failed to get connected nodes");
                          return;
                        }
                        if (getConnectedNodesResult.getNodes().isEmpty()) {
                          Log.d(TAG, "No connected nodes");
                          return;
                        }
                        // Assume only one node.
                        String nodeId = getConnectedNodesResult.getNodes().get(0).getId();
                        // The request has no payload, and no reply is handled here; the callback
                        // only reports whether the send itself failed.
                        Wearable.MessageApi
                            .sendMessage(googleApiClient, nodeId, "/unit_request", null)
                            .setResultCallback(new ResultCallback<MessageApi.SendMessageResult>() {
                                @Override
                                public void onResult(SendMessageResult sendMessageResult) {
                                  if (!sendMessageResult.getStatus().isSuccess()) {
                                    Log.d(TAG, "Failed to send message /unit_request");
                                  }
                                }
                              });
                      }
                    });
            }

            @Override
            public void onConnectionSuspended(int cause) {
              Log.d(TAG, "GoogleApiClient connection suspected " + cause);
            }
          })
        .addOnConnectionFailedListener(new OnConnectionFailedListener() {
            @Override
            public void onConnectionFailed(ConnectionResult result) {
              Log.d(TAG, "GoogleApiClient connection failed " + result);
            }
          })
        .addApi(Wearable.API)
        .build();
    // Connects asynchronously; the node lookup starts in onConnected.
    googleApiClient.connect();
  }
}
