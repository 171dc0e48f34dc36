// Stand-in for the paired phone (a device, so a plain stand-in): records what the watch sends.
package com.google.android.gms.wearable;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public final class PairedPhone {
  private static final Set<String> nodeIds = new LinkedHashSet<>();
  private static final List<MessageEvent> messages = new ArrayList<>();
  private static final List<PutDataRequest> dataItems = new ArrayList<>();
  private static boolean refusing;

  public static synchronized void connect(String nodeId) {
    nodeIds.add(nodeId);
  }

  public static synchronized void reset() {
    nodeIds.clear();
    messages.clear();
    dataItems.clear();
    refusing = false;
  }

  public static synchronized void setRefusing(boolean refusing) {
    PairedPhone.refusing = refusing;
  }

  public static synchronized List<Node> getConnectedNodes() {
    List<Node> nodes = new ArrayList<>();
    for (String nodeId : nodeIds) {
      nodes.add(() -> nodeId);
    }
    return nodes;
  }

  public static synchronized List<MessageEvent> getMessages() {
    return new ArrayList<>(messages);
  }

  public static synchronized List<PutDataRequest> getDataItems() {
    return new ArrayList<>(dataItems);
  }

  public static MessageEvent message(String path, byte[] data) {
    return new Event(path, data, "phone");
  }

  static synchronized boolean receiveMessage(String nodeId, String path, byte[] data) {
    if (refusing || !nodeIds.contains(nodeId)) {
      return false;
    }
    messages.add(new Event(path, data, "watch"));
    return true;
  }

  static synchronized boolean receiveDataItem(PutDataRequest request) {
    if (refusing) {
      return false;
    }
    dataItems.add(request);
    return true;
  }

  private record Event(String getPath, byte[] getData, String getSourceNodeId)
      implements MessageEvent {}
}
