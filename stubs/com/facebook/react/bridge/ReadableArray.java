// Stand-in for React Native, whose JS engine and native bridge cannot run on the JVM: only the members this app calls.
package com.facebook.react.bridge;

/** A JavaScript array handed to a native method. */
public interface ReadableArray {
  int size();

  String getString(int index);
}
