// Stand-in for Google Play services' DataMap.
package com.google.android.gms.wearable;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;

public class DataMap {
  private HashMap<String, Object> values = new HashMap<>();

  @SuppressWarnings("unchecked")
  public static DataMap fromByteArray(byte[] bytes) {
    DataMap map = new DataMap();
    if (bytes != null && bytes.length > 0) {
      try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes))) {
        map.values = (HashMap<String, Object>) in.readObject();
      } catch (IOException | ClassNotFoundException e) {
        throw new IllegalArgumentException(e);
      }
    }
    return map;
  }

  /**
   * Java serialization stands in for the real byte format, so these bytes can't be exchanged with
   * the real class.
   */
  public byte[] toByteArray() {
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
      out.writeObject(values);
    } catch (IOException e) {
      throw new IllegalStateException(e);
    }
    return bytes.toByteArray();
  }

  public void putBoolean(String key, boolean value) {
    values.put(key, value);
  }

  public boolean getBoolean(String key) {
    return values.get(key) instanceof Boolean b && b;
  }

  public void putString(String key, String value) {
    values.put(key, value);
  }

  public String getString(String key) {
    return values.get(key) instanceof String s ? s : null;
  }

  public void putLong(String key, long value) {
    values.put(key, value);
  }

  public long getLong(String key) {
    return values.get(key) instanceof Long l ? l : 0L;
  }

  public void putAsset(String key, Asset value) {
    values.put(key, value);
  }

  public Asset getAsset(String key) {
    return values.get(key) instanceof Asset a ? a : null;
  }
}
