package com.norvara;

import android.app.Application;

import com.evvirix.RNNotification.RNNotificationPackage;
import com.facebook.react.ReactApplication;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;
import com.imagepicker.ImagePickerPackage;
import com.tkporter.sendsms.SendSMSPackage;

import java.util.Arrays;
import java.util.List;

/**
 * The app's Application: its React Native host lists the native packages that JavaScript uses.
 */
public class MainApplication extends Application implements ReactApplication {

  /**
   * There is one host for the application's life, so the tests and RunApp all get the same module
   * instances from it.
   */
  private final ReactNativeHost mReactNativeHost = new ReactNativeHost(this) {
    // A package missing here is invisible to JavaScript and to getNativeModule lookups.
    @Override
    protected List<ReactPackage> getPackages() {
      // SendSMSPackage.getInstance() is the instance that MainActivity hands results to.
      return Arrays.<ReactPackage>asList(
          new RNNotificationPackage(),
          new ImagePickerPackage(),
          SendSMSPackage.getInstance());
    }
  };

  @Override
  public ReactNativeHost getReactNativeHost() {
    return mReactNativeHost;
  }
}
