// Stand-in for Google Play services' FusedLocationProviderApi: uses Android GPS.
package com.google.android.gms.location;

import android.content.Context;
import android.location.LocationManager;
import android.os.Looper;
import com.google.android.gms.common.api.GoogleApiClient;
import java.util.HashMap;
import java.util.Map;

public class FusedLocationProviderApi {
  private final Map<LocationListener, android.location.LocationListener> wrappers =
      new HashMap<>();

  public synchronized void requestLocationUpdates(GoogleApiClient client,
      LocationRequest request, LocationListener listener, Looper looper) {
    removeLocationUpdates(client, listener);
    android.location.LocationListener wrapper = listener::onLocationChanged;
    wrappers.put(listener, wrapper);
    // Always uses the GPS provider and ignores the request's priority, unlike the fused provider,
    // which picks its sources by priority.
    manager(client).requestLocationUpdates(LocationManager.GPS_PROVIDER, request.interval,
        request.smallestDisplacement, wrapper, looper);
  }

  public synchronized void removeLocationUpdates(GoogleApiClient client,
      LocationListener listener) {
    android.location.LocationListener wrapper = wrappers.remove(listener);
    if (wrapper != null) {
      manager(client).removeUpdates(wrapper);
    }
  }

  private static LocationManager manager(GoogleApiClient client) {
    return (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
  }
}
