// Stand-in for React Native, whose JS engine and native bridge cannot run on the JVM: only the members this app calls.
package com.facebook.react.uimanager;

/** Makes native views for JavaScript components; this app registers none. */
public abstract class ViewManager {
}
