// Stand-in for React Native, whose JS engine and native bridge cannot run on the JVM: only the members this app calls.
package com.facebook.react.bridge;

/** A JavaScript module that native code may call. */
public interface JavaScriptModule {
}
