// Stand-in for Google Play services' MessageApi: goes to PairedPhone.
package com.google.android.gms.wearable;

import com.google.android.gms.common.api.*;

public class MessageApi {

  public interface SendMessageResult extends Result {}

  public PendingResult<SendMessageResult> sendMessage(
      GoogleApiClient client, String nodeId, String path, byte[] data) {
    // Delivered at the time of the call, not asynchronously as in the real API.
    Status status = new Status(PairedPhone.receiveMessage(nodeId, path, data));
    return new PendingResult<SendMessageResult>(() -> status);
  }
}
