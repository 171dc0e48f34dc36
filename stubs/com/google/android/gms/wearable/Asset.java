// Stand-in for Google Play services' Asset: bytes in a DataMap.
package com.google.android.gms.wearable;

import java.io.Serializable;

public class Asset implements Serializable {
  private final byte[] data;

  private Asset(byte[] data) {
    this.data = data;
  }

  public static Asset createFromBytes(byte[] data) {
    return new Asset(data.clone());
  }

  public byte[] getData() {
    return data;
  }
}
