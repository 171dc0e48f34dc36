// Stand-in for Google Play services' GoogleApiClient: connecting always succeeds.
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import com.google.android.gms.common.ConnectionResult;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class GoogleApiClient {
  public interface ConnectionCallbacks {
    void onConnected(Bundle connectionHint);
    void onConnectionSuspended(int cause);
  }

  public interface OnConnectionFailedListener {
    void onConnectionFailed(ConnectionResult result);
  }

  public static class Builder {
    private final GoogleApiClient client;

    public Builder(Context context) {
      client = new GoogleApiClient(context);
    }

    public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
      client.callbacks.add(callbacks);
      return this;
    }

    public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
      return this;
    }

    public Builder addApi(Api api) {
      return this;
    }

    public GoogleApiClient build() {
      return client;
    }
  }

  private final Context context;
  private final List<ConnectionCallbacks> callbacks = new ArrayList<>();
  private volatile boolean connected;

  private GoogleApiClient(Context context) {
    this.context = context;
  }

  /**
   * This only sets a flag and posts onConnected to each callback on the main looper; the library
   * really connects to Play services and can fail.
   */
  public void connect() {
    connected = true;
    Handler handler = new Handler(Looper.getMainLooper());
    for (ConnectionCallbacks callback : callbacks) {
      handler.post(() -> callback.onConnected(null));
    }
  }

  /**
   * This ignores the timeout and never fails.
   */
  public ConnectionResult blockingConnect(long timeout, TimeUnit unit) {
    connected = true;
    return new ConnectionResult();
  }

  public boolean isConnected() {
    return connected;
  }

  public void disconnect() {
    connected = false;
  }

  public Context getContext() {
    return context;
  }
}
