// Stand-in for Google Play services' MessageEvent.
package com.google.android.gms.wearable;

public interface MessageEvent {
  String getPath();

  byte[] getData();

  String getSourceNodeId();
}
