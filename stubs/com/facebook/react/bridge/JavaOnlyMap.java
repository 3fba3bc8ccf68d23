// Stand-in for React Native, whose JS engine and native bridge cannot run on the JVM: only the members this app calls.
package com.facebook.react.bridge;

import java.util.HashMap;
import java.util.Map;

/** A map made on the Java side, as the bridge hands JavaScript objects to and from native methods. */
public class JavaOnlyMap implements ReadableMap {
  private final Map<String, Object> mValues = new HashMap<>();

  /** Keys and values in turn. */
  public static JavaOnlyMap of(Object... keysAndValues) {
    JavaOnlyMap map = new JavaOnlyMap();
    for (int i = 0; i < keysAndValues.length; i += 2) {
      map.mValues.put((String) keysAndValues[i], keysAndValues[i + 1]);
    }
    return map;
  }

  @Override
  public boolean hasKey(String name) {
    return mValues.containsKey(name);
  }

  @Override
  public boolean getBoolean(String name) {
    return (Boolean) mValues.get(name);
  }

  @Override
  public String getString(String name) {
    return (String) mValues.get(name);
  }

  @Override
  public ReadableArray getArray(String name) {
    return (ReadableArray) mValues.get(name);
  }

  @Override
  public ReadableMap getMap(String name) {
    return (ReadableMap) mValues.get(name);
  }
}
