// Stand-in for Google Play services' NodeApi: goes to PairedPhone.
package com.google.android.gms.wearable;

import com.google.android.gms.common.api.*;
import java.util.List;

public class NodeApi {
  public interface GetConnectedNodesResult extends Result {
    List<Node> getNodes();
  }

  public PendingResult<GetConnectedNodesResult> getConnectedNodes(GoogleApiClient client) {
    // Always reports success, whatever the phone's state.
    return new PendingResult<>(new Nodes(new Status(true), PairedPhone.getConnectedNodes()));
  }

  private record Nodes(Status getStatus, List<Node> getNodes) implements GetConnectedNodesResult {}
}
