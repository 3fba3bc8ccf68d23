// Stand-in for React Native, whose JS engine and native bridge cannot run on the JVM: only the members this app calls.
package com.facebook.react.bridge;

/** A JavaScript object handed to a native method. */
public interface ReadableMap {
  boolean hasKey(String name);

  boolean getBoolean(String name);

  String getString(String name);

  ReadableArray getArray(String name);

  ReadableMap getMap(String name);
}
