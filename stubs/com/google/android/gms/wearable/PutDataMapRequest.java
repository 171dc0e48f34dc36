// Stand-in for Google Play services' PutDataMapRequest.
package com.google.android.gms.wearable;

import java.util.concurrent.atomic.AtomicLong;

public class PutDataMapRequest {
  private static final AtomicLong nextId = new AtomicLong();

  private final String path;
  private final DataMap dataMap = new DataMap();

  private PutDataMapRequest(String path) {
    this.path = path;
  }

  public static PutDataMapRequest createWithAutoAppendedId(String pathPrefix) {
    // The id is a per-process counter starting at 1, so ids repeat across runs; the library
    // appends a unique id.
    return new PutDataMapRequest(pathPrefix + "/" + nextId.incrementAndGet());
  }

  public DataMap getDataMap() {
    return dataMap;
  }

  public PutDataRequest asPutDataRequest() {
    return new PutDataRequest(path, DataMap.fromByteArray(dataMap.toByteArray()));
  }
}
