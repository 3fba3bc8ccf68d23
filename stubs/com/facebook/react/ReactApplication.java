// Stand-in for React Native, whose JS engine and native bridge cannot run on the JVM: only the members this app calls.
package com.facebook.react;

/** An Application that hosts React Native. */
public interface ReactApplication {
  ReactNativeHost getReactNativeHost();
}
