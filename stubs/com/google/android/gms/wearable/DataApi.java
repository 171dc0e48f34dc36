// Stand-in for Google Play services' DataApi: goes to PairedPhone.
package com.google.android.gms.wearable;

import com.google.android.gms.common.api.*;

public class DataApi {

  public interface DataItemResult extends Result {}

  public PendingResult<DataItemResult> putDataItem(GoogleApiClient client, PutDataRequest request) {
    // The phone stores the item at once, unlike the library, which stores it locally and syncs
    // later.
    boolean stored = PairedPhone.receiveDataItem(request);
    return new PendingResult<DataItemResult>(() -> new Status(stored));
  }
}
