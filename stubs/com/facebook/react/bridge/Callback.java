// Stand-in for React Native, whose JS engine and native bridge cannot run on the JVM: only the members this app calls.
package com.facebook.react.bridge;

/** A JavaScript function handed to a native method. */
public interface Callback {
  void invoke(Object... args);
}
