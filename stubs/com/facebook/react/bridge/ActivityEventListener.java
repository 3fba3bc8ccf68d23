// Stand-in for React Native, whose JS engine and native bridge cannot run on the JVM: only the members this app calls.
package com.facebook.react.bridge;

import android.app.Activity;
import android.content.Intent;

/** Receives the results of activities that a module started. */
public interface ActivityEventListener {
  void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);

  void onNewIntent(Intent intent);
}
