// Stand-in for React Native, whose JS engine and native bridge cannot run on the JVM: only the members this app calls.
package com.facebook.react;

import android.app.Activity;
import android.os.Bundle;

import com.facebook.react.bridge.ReactApplicationContext;

/**
 * The activity that shows the JavaScript component; here it runs no JavaScript and shows the
 * component's name as its title, and it tells the app's React context which activity is current.
 */
public abstract class ReactActivity extends Activity {
  protected String getMainComponentName() {
    return null;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setTitle(getMainComponentName());
    getReactContext();
  }

  @Override
  protected void onResume() {
    super.onResume();
    getReactContext().onHostResume(this);
  }

  @Override
  protected void onDestroy() {
    getReactContext().onHostDestroy();
    super.onDestroy();
  }

  private ReactApplicationContext getReactContext() {
    return ((ReactApplication) getApplication()).getReactNativeHost().getReactContext();
  }
}
