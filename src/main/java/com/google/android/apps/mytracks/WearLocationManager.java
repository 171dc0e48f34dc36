/*
 * Provides fused location updates through a GoogleApiClient that starts connecting in the
 * constructor. It holds at most one pending listener, and that field is only read or written
 * inside runnables posted to the handler. Updates are requested once two things are true: a
 * listener is set and the client is connected. Whichever of these comes second calls
 * checkConnection, so the request is made either way.
 */
package com.google.android.apps.mytracks;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.GoogleApiClient.ConnectionCallbacks;
import com.google.android.gms.common.api.GoogleApiClient.OnConnectionFailedListener;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

/**
 * Location manager to use {@link FusedLocationProviderApi}.
 */
public class WearLocationManager {

  static final String TAG = WearLocationManager.class.getSimpleName();

  final GoogleApiClient googleApiClient;
  final Handler handler;

  // Accesses on the handler thread only.
  LocationListener requestLocationListener;

  /**
   * The looper decides which thread runs the posted tasks and which thread receives location
   * callbacks.
   */
  public WearLocationManager(Context context, Looper looper) {
    handler = new Handler(looper);

    googleApiClient = new GoogleApiClient.Builder(context)
        .addConnectionCallbacks(new ConnectionCallbacks() {
            @Override
            public void onConnected(Bundle bundle) {
              // Covers the case where a listener was registered before the connection finished.
              checkConnection();
            }

            @Override
            public void onConnectionSuspended(int cause) {
              Log.d(TAG, "GoogleApiClient connection suspended " + cause);
            }
          })
        .addOnConnectionFailedListener(new OnConnectionFailedListener() {
            @Override
            public void onConnectionFailed(ConnectionResult result) {
              Log.d(TAG, "GoogleApiClient connection failed " + result);
            }
          })
        .addApi(LocationServices.API)
        .build();
    googleApiClient.connect();
  }

  /**
   * Posted tasks check isConnected before calling the location API, so after disconnect they make
   * no calls.
   */
  public void close() {
    if (googleApiClient != null) {
      googleApiClient.disconnect();
    }
  }

  /**
   * Requests location update.
   * 
   * @param listener the location listener. 
   */
  public void requestLocationUpdates(final LocationListener listener) {
    // Posted so the field is written on the handler thread; if the client is already connected,
    // checkConnection requests updates right away.
    handler.post(new Runnable() {
        @Override
        public void run() {
          requestLocationListener = listener;
          checkConnection();
        }
      });
  }

  /**
   * Removes location update.
   * 
   * @param listener the location listener
   */
  public void removeLocationUpdates(final LocationListener listener) {
    handler.post(new Runnable() {
        @Override
        public void run() {
          // Clearing the field stops a later onConnected from registering again; the API removal
          // only runs while connected.
          requestLocationListener = null;
          if (googleApiClient != null && googleApiClient.isConnected()) {
            LocationServices.FusedLocationApi.removeLocationUpdates(googleApiClient, listener);
          }
        }
      });
  }

  /**
   * Always posts a further task, so it can be called from any thread, including from onConnected.
   */
  final void checkConnection() {
    handler.post(new Runnable() {
        @Override
        public void run() {
          if (requestLocationListener != null && googleApiClient.isConnected()) {
            // An interval of 0 and a smallest displacement of 0 ask for updates as often as
            // possible at high accuracy; they are delivered on the handler's looper.
            LocationRequest locationRequest = LocationRequest.create()
                .setInterval(0)
                .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
                .setSmallestDisplacement(0.0f);
            LocationServices.FusedLocationApi.requestLocationUpdates(
                googleApiClient, locationRequest, requestLocationListener, handler.getLooper());
          }
        }
      });
  }
}
