// Stand-in for React Native, whose JS engine and native bridge cannot run on the JVM: only the members this app calls.
package com.facebook.react.bridge;

/** A native module, found by JavaScript under its name. */
public interface NativeModule {
  String getName();
}
