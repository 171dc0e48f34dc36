// Stand-in for Google Play services' PutDataRequest: a data item's path and contents.
package com.google.android.gms.wearable;

public record PutDataRequest(String getPath, DataMap getDataMap) {}
